/*
 * Gives every child of a linear list an equal share of the parent's inner space along the list's
 * orientation, and turns off scrolling in both directions. Each of the three layout-params
 * factories passes its result through spanLayoutSize, so any child's params get the share computed
 * from the current size, padding and item count at the moment they are created.
 */
package com.dravevex.sticky.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.math.MathKt;

public final class SpanningLinearLayoutManager extends LinearLayoutManager {

    /**
     * Inner width, excluding left and right padding, that horizontal items split between them.
     */
    private final int getHorizontalSpace() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * Inner height, excluding top and bottom padding, that vertical items split between them.
     */
    private final int getVerticalSpace() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    public SpanningLinearLayoutManager(Context context,
                                       AttributeSet attrs,
                                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Scrolling is off because the items are sized to fill the visible space.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    // Splits the available space evenly among all items along the layout's orientation.
    private final RecyclerView.LayoutParams spanLayoutSize(RecyclerView.LayoutParams layoutParams) {
        // Example: width 1000 with 20 padding on each side and 4 items gives 960 / 4 = 240 per
        // item. The double division keeps the fraction, so 960 / 7 = 137.14 rounds to 137.
        if (this.getOrientation() == RecyclerView.HORIZONTAL) {
            layoutParams.width =
                    MathKt.roundToInt(getHorizontalSpace() / (double) getItemCount());

        } else if (this.getOrientation() == RecyclerView.VERTICAL) {
            layoutParams.height =
                    MathKt.roundToInt(getVerticalSpace() / (double) getItemCount());
        }

        return layoutParams;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return this.spanLayoutSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return this.spanLayoutSize(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return spanLayoutSize(super.generateLayoutParams(lp));
    }

}
