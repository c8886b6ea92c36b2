/*
 * Shows a list of StickerApi items in a RecyclerView, one image per sticker, loaded from its file
 * URL with Picasso and showing a loading drawable until it arrives.
 */
package app.ui.sticker;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dravevex.sticky.R;

import app.resources.ids.ResourceIds;
import app.api.model.StickerApi;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public final class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    /**
     * Held by reference: the item count and every bind read this list at call time, so the adapter
     * must be notified after the list changes.
     */
    public final List<StickerApi> stickers;

    public StickerAdapter(@NonNull List<StickerApi> stickers) {
        super();
        this.stickers = stickers;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        holder.bind(stickers.get(position));
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; the parent is
        // passed only so layout parameters apply.
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sticker_item, parent, false));
    }

    public static final class StickerViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final AppCompatImageView image;

        public StickerViewHolder(View view) {
            super(view);
            this.view = view;
            // Looked up once per holder and reused on every bind.
            this.image = view.findViewById(ResourceIds.sticker_item);
        }

        public final void bind(StickerApi sticker) {
            // Passing null as the callback means no success or error hook runs.
            final RequestCreator request = Picasso.get().load(Uri.parse(sticker.getFileURL()));
            request.placeholder(R.drawable.ic_loading_animated);
            request.into(this.image, null);
        }

        public final View getView() {
            return view;
        }
    }
}
