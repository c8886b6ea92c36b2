/*
 * Lists EditorFont entries as text drawn in each font's own typeface and in one shared color, with
 * a background drawable on the row at selectedFontPosition. Clicking a row passes its EditorFont
 * to onClick, stores the row's position and rebinds all rows so the highlight moves. setColor
 * changes the text color of every row the same way. The holder loads the typeface on every bind
 * and writes it back into the EditorFont, so a font handed to onClick already carries a loaded
 * typeface.
 */
package app.editor.extras;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravevex.sticky.R;
import com.dravevex.sticky.util.view.StrokeTextView;

import java.util.List;

import app.resources.ids.ResourceIds;
import app.editor.model.EditorFont;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    public int selectedFontPosition;
    /**
     * Text color for every row; setColor also rebinds, while setSelectedColor only stores the
     * value.
     */
    public int selectedColor;

    /**
     * Receives the clicked EditorFont, typed as Object.
     */
    public final Function1<Object, Unit> onClick;
    public final List<EditorFont> listOfFonts;

    public FontAdapter(final List<EditorFont> listOfFonts, final Function1<Object, Unit> onClick) {
        this.listOfFonts = listOfFonts;
        this.onClick = onClick;
        // White is used until setColor is called. selectedFontPosition starts at 0, so the first
        // font is highlighted before any click.
        selectedColor = Color.WHITE;
    }

    @Override
    public int getItemCount() {
        return listOfFonts.size();
    }

    public final int getSelectedColor() {
        return selectedColor;
    }

    public final void setSelectedColor(final int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public final int getSelectedFontPosition() {
        return selectedFontPosition;
    }

    /**
     * Only stores the position; the caller must notify the adapter for the highlight to move.
     */
    public final void setSelectedFontPosition(final int selectedFontPosition) {
        this.selectedFontPosition = selectedFontPosition;
    }

    @Override
    public void onBindViewHolder(final FontViewHolder holder, final int position) {

        final EditorFont editorFont = listOfFonts.get(position);

        // Only the row whose position equals selectedFontPosition is bound as selected.
        holder.bind(editorFont, selectedColor, selectedFontPosition == position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Runs before the selection is updated, so during the callback
                // getSelectedFontPosition still returns the previous row.
                FontAdapter.this.onClick.invoke(editorFont);
                FontAdapter.this.setSelectedFontPosition(position);
                // Rebinding every row clears the background of the previously selected row and
                // sets it on the new one.
                FontAdapter.this.notifyDataSetChanged();
            }
        });
    }


    public final void setColor(final int color) {
        // Unlike setSelectedColor, this refreshes the rows so the new color shows at once.
        selectedColor = color;
        notifyDataSetChanged();
    }

    @Override
    public FontViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_extras_font, parent, false);

        // The holder keeps onClick, but click handling is set up in onBindViewHolder with the
        // adapter's own field.
        return new FontViewHolder(view, onClick);
    }

    public static final class FontViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final Function1<Object, Unit> onClick;

        public final TextView textView;

        public FontViewHolder(final View view, final Function1<Object, Unit> onClick) {
            super(view);
            this.view = view;
            this.onClick = onClick;

            // The textContent view in the layout must be a StrokeTextView, or this cast throws.
            this.textView = (StrokeTextView) view.findViewById(ResourceIds.textContent);
        }

        public final View getView() {
            return this.view;
        }

        public final Function1<Object, Unit> getOnClick() {
            return this.onClick;
        }

        public final void bind(final EditorFont editorFont,
                               final int color,
                               final boolean isSelected) {

            // Font resources are only available from API 26; older devices load the font from assets.
            final Typeface typeface;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Context context = view.getContext();
                // getFileID must name a font resource here; on older devices getFileName must be a
                // path inside the assets.
                typeface = context.getResources().getFont(editorFont.getFileID());
            } else {
                final Context context = view.getContext();
                typeface = Typeface.createFromAsset(context.getAssets(), editorFont.getFileName());
            }

            // The loaded typeface is stored in the EditorFont and then read back, so the text view
            // and later users of the font share one instance.
            editorFont.setTypeface(typeface);

            textView.setTypeface(editorFont.getTypeface());
            textView.setText(editorFont.getDisplayName());
            textView.setTextColor(color);

            // Setting null clears the highlight left on a recycled view that last showed the
            // selected row.
            textView.setBackground(isSelected
                    ? ContextCompat.getDrawable(textView.getContext(), R.drawable.sp_picker_text_background)
                    : null);
        }

    }

}
