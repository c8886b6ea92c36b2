/*
 * Computes per-item offsets so that a grid of spanCount columns gets equal gaps between columns
 * and rows. The column is the adapter position modulo spanCount, and each side takes a share of
 * the spacing scaled by that column, so two neighbouring offsets always add up to one full
 * spacing. With includeEdge the outer edges are padded too; without it, only the inner gaps are.
 */
package app.editor.extras;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;
    public final int spanCount;

    public final boolean includeEdge;

    // Spreads the spacing evenly across the columns of the grid.
    @Override
    public void getItemOffsets(final Rect outRect,
                               final View view,
                               final RecyclerView parent,
                               final RecyclerView.State state) {

        final RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        final int position = viewHolder != null ? viewHolder.getAdapterPosition() : RecyclerView.NO_POSITION;
        final int column = position % this.spanCount;
        final int finalColumn;

        if (this.includeEdge) {
            // With spacing 30 and spanCount 3, columns 0, 1 and 2 get left 30, 20, 10 and right
            // 10, 20, 30, so each inner gap is 10 + 20 = 30, the same as the outer edges.
            outRect.left = this.spacing - column * this.spacing / this.spanCount;
            finalColumn = column + 1;
            outRect.right = finalColumn * this.spacing / this.spanCount;
            // Only the first row gets top spacing; every row gets bottom spacing, so the gaps
            // between rows are not doubled.
            if (position < this.spanCount) {
                outRect.top = this.spacing;
            }

            outRect.bottom = this.spacing;
        } else {
            // With spacing 30 and spanCount 3, columns 0, 1 and 2 get left 0, 10, 20 and right 20,
            // 10, 0, which leaves each inner gap at 30 and the outer edges at 0.
            outRect.left = column * this.spacing / this.spanCount;
            finalColumn = column + 1;
            outRect.right = this.spacing - finalColumn * this.spacing / this.spanCount;
            // Rows after the first get spacing above them and no row gets it below, so there is no
            // space above the first row or below the last.
            if (position >= this.spanCount) {
                outRect.top = this.spacing;
            }
        }

    }

    public GridSpacingItemDecoration(final int spanCount,
                                     final int spacing,
                                     final boolean includeEdge) {

        super();
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

}
