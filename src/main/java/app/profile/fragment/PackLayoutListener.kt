package app.profile.fragment

import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.analytics.setGridSpan
import com.dravevex.sticky.R
import kotlinx.coroutines.launch

class PackLayoutListener(private val recyclerView: RecyclerView, private val fragment: SaveToPackFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        fragment.lifecycleScope.launch {
            // Item width and margin are read as pixel sizes before being passed to setGridSpan.
            val minWidth = recyclerView.resources.getDimensionPixelSize(R.dimen.pack_item_width)

            val padding = recyclerView.resources.getDimensionPixelSize(R.dimen.pack_item_margin)

            recyclerView.setGridSpan(minWidth, padding)


            // Removes the fragment's stored listener, which is this instance, so the span is set
            // only once per registration.
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(fragment.packLayoutListener)
        }

    }
}
