/*
 * Sizes a RecyclerView grid on the main thread from the screen width. The column count is how many
 * itemWidth-plus-two-margins widths fit, and the leftover pixels are split into noOfColumns + 2
 * gaps for the spacing decoration.
 */
package app.analytics

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.extras.GridSpacingItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RecyclerView.setGridSpan(itemWidth: Int, itemMargin: Int) {
    withContext(Dispatchers.Main) {
        this@setGridSpan.resources.displayMetrics.run {
            val screenWidth = widthPixels
            val columnWidth = itemWidth + (itemMargin * 2)
            val noOfColumns = (screenWidth / columnWidth)
            // Example: width 1080, itemWidth 300 and margin 10 give columnWidth 320, 3 columns and
            // spacing (1080 - 960) / 5 = 24.
            val spacing = (screenWidth - columnWidth * noOfColumns) / (noOfColumns + 2)
            val mLayoutManager = GridLayoutManager(this@setGridSpan.context, noOfColumns)
            addItemDecoration(GridSpacingItemDecoration(mLayoutManager.spanCount, spacing, true))
            layoutManager = mLayoutManager
            adapter?.notifyDataSetChanged()
        }
        this@setGridSpan
    }
}
