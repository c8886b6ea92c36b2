/*
 * Sets a RecyclerView's grid span from the pack item width and margin resources once layout has
 * happened, then unregisters itself so the work runs a single time.
 */
package app.profile.fragment

import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.analytics.setGridSpan
import com.dravevex.sticky.R
import kotlinx.coroutines.launch

class PackLayoutListener(private val recyclerView: RecyclerView, private val fragment: Fragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The coroutine is tied to the fragment's lifecycleScope, so it is cancelled if the
        // fragment is destroyed before it runs.
        fragment.lifecycleScope.launch {
            val minWidth = recyclerView.resources.getDimensionPixelSize(R.dimen.pack_item_width)

            val padding = recyclerView.resources.getDimensionPixelSize(R.dimen.pack_item_margin)

            recyclerView.setGridSpan(minWidth, padding)


            // Without this removal, every later layout pass would recompute the span again.
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this@PackLayoutListener)
        }

    }
}
