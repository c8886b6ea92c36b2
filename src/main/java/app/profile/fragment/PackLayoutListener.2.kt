package app.profile.fragment

import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.analytics.setGridSpan
import com.dravevex.sticky.R
import kotlinx.coroutines.launch

/**
 * Sets the pack grid's span from the item width and margin once layout has given the view its
 * size.
 */
class PackLayoutListener(
    private val view: RecyclerView,
    private val fragment: ProfileFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Sizes the grid span once, then stops listening for layouts
        fragment.lifecycleScope.launch {

            val tagListItemWidth =
                view.resources.getDimensionPixelSize(R.dimen.pack_item_width)
            val tagListItemMargin =
                view.resources.getDimensionPixelSize(R.dimen.pack_item_margin)


            view.setGridSpan(
                tagListItemWidth,
                tagListItemMargin
            )

            // Unregisters through the fragment's field, which holds this listener, so span sizing
            // runs only on the first layout.
            view.viewTreeObserver.removeOnGlobalLayoutListener(
                fragment.packLayoutListener
            )
        }
    }
}
