package app.profile.fragment

import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.analytics.setGridSpan
import com.dravevex.sticky.R
import kotlinx.coroutines.launch

class GridLayoutListener(
    private val recyclerView: RecyclerView,
    private val fragment: UserPackFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The span is computed from sticker size and margin after layout, then fragment.layoutListener
     * is unregistered.
     */
    override fun onGlobalLayout() {
        fragment.lifecycleScope.launch {
            recyclerView.setGridSpan( recyclerView.resources.getDimensionPixelSize(R.dimen.sticker_size), recyclerView.resources.getDimensionPixelSize(R.dimen.sticker_margin))
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(fragment.layoutListener)
        }
    }
}
