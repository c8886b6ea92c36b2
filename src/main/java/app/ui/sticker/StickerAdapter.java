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

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows one image per sticker from the list it was given. The list is kept by reference, not
 * copied, so getItemCount and binding always read the caller's current list.
 */
public final class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    public final List<StickerApi> stickers;

    public StickerAdapter(@NonNull List<StickerApi> stickers) {
        super();
        Intrinsics.checkNotNullParameter(stickers, "stickers");
        this.stickers = stickers;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(stickers.get(position));
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false so the parent's layout params are applied while the RecyclerView
        // stays the one that adds the view.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sticker_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "LayoutInflater.from(pare\u2026      false\n            )");
        return new StickerViewHolder(view);
    }

    public static final class StickerViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        public final AppCompatImageView image;

        public StickerViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.view = view;
            // Looked up once per holder, so bind does not search the view tree each time the
            // holder is reused.
            this.image = view.findViewById(ResourceIds.sticker_item);
        }

        /**
         * Runs on every rebind, so a new image request is made each time a holder is reused for
         * another sticker.
         */
        public final void bind(StickerApi sticker) {
            Intrinsics.checkNotNullParameter(sticker, "sticker");
            final RequestCreator request = Picasso.get().load(Uri.parse(sticker.getFileURL()));
            request.placeholder(R.drawable.ic_loading_animated);
            request.into(this.image, null);
        }

        public final View getView() {
            return view;
        }
    }
}
