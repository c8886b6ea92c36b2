/*
 * Turns an array of color strings into a list of circular swatches and reports a tapped color to
 * the listener. The item at selectedPosition gets its own view type, so it is inflated from the
 * selected layout while every other item uses the normal one. A click passes the parsed color to
 * the listener, stores the clicked position and rebinds every item, so the old and new selected
 * items switch layouts.
 */
package app.editor.extras;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dravevex.sticky.R;

import app.resources.ids.ResourceIds;

public final class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {
    /**
     * Starts at 0, so the first color uses the selected layout before any click.
     */
    public int selectedPosition;
    /**
     * Each entry must be a string that Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB",
     * or binding that item throws IllegalArgumentException.
     */
    public final String[] colors;

    public final OnColorPickedListener listener;

    public static final int TYPE_SELECTED = 0;
    public static final int TYPE_NORMAL = 1;

    public static final Companion Companion = new Companion();

    // Draws the color as a filled circle with a black outline.
    private final void setDrawable(final AppCompatImageView view, final int color) {

        final int strokeColor = Color.BLACK;

        // Both dimensions are read in pixels, and the size sets the drawable's intrinsic width and
        // height.
        final int size = view.getResources().getDimensionPixelSize(R.dimen.picker_item_size);
        final int strokeWidth = view.getResources().getDimensionPixelSize(R.dimen.picker_stroke_width);

        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setSize(size, size);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(strokeWidth, strokeColor);

        view.setImageDrawable(gradientDrawable);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public int getItemViewType(final int position) {
        // The view type decides which layout onCreateViewHolder inflates; with selectedPosition 2,
        // position 2 gets TYPE_SELECTED and all others TYPE_NORMAL.
        return position == selectedPosition ? TYPE_SELECTED : TYPE_NORMAL;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    public final void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, final int position) {

        final View holderView = holder.itemView;
        // The color is parsed on every bind, so a bad string fails here rather than in the
        // constructor.
        final int parseColor = Color.parseColor(colors[position]);

        // Both item layouts need an AppCompatImageView with this id, or the cast below fails.
        final View colorPickerItem = holderView.findViewById(ResourceIds.color_picker_item);
        setDrawable((AppCompatImageView) colorPickerItem, parseColor);

        holderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {

                // The listener runs before the selection changes and gets the color parsed when
                // this item was bound.
                listener.onColorPicked(parseColor, view);

                ColorPickerAdapter.this.setSelectedPosition(position);
                // A full rebind is used because the view type of two items changes, and view types
                // are only re-evaluated when items are rebound.
                ColorPickerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public ColorViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final ColorViewHolder viewHolder;
        View v;
        // Any view type other than TYPE_SELECTED falls through to the normal layout.
        if (viewType == TYPE_SELECTED) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_color_picker_item_selected, parent, false);
            viewHolder = new ColorViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_color_picker_item, parent, false);
            viewHolder = new ColorViewHolder(v);
        }
        return viewHolder;
    }


    public ColorPickerAdapter(final String[] colors,
                              final OnColorPickedListener listener) {

        super();

        this.colors = colors;
        this.listener = listener;
    }


    public interface OnColorPickedListener {

        void onColorPicked(int color, View v);
    }

    public static final class ColorViewHolder extends RecyclerView.ViewHolder {

        public ColorViewHolder(final View view) {
            super(view);
        }
    }

    public static final class Companion {

        public Companion() {
        }
    }
}
