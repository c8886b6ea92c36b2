package app.ui.adapter2;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.model.StickerApi;
import app.resources.ids.ResourceIds;

import com.dravevex.sticky.R;

import g.t.i_2;
import g.u.d.o_2;

import h.e.a.u;
import h.e.a.y;

import k.r.b.e_2;
import k.r.b.g_2;

/**
 * Sticker grid diffed by uid alone; areContentsTheSame delegates to areItemsTheSame, so a sticker
 * whose file URL changes under the same uid is not marked changed.
 */
public final class StickerAdapter extends i_2<StickerApi, StickerAdapter.StickerViewHolder> {

    public static final StickerAdapterCompanion Companion = new StickerAdapterCompanion(null);

    public static final StickerDiffCallback DIFF_CALLBACK = new StickerDiffCallback();

    public final StickerListener listener;

    public interface StickerListener {
        void onStickerSelected(StickerApi stickerApi);
    }

    public static final class StickerAdapterCompanion {
        public StickerAdapterCompanion() {
        }

        public StickerAdapterCompanion(e_2 marker) {
            this();
        }
    }

    public static final class StickerDiffCallback extends o_2.d<StickerApi> {
        @Override
        public boolean areContentsTheSame(StickerApi oldItem, StickerApi newItem) {
            g_2.e(oldItem, "old");
            g_2.e(newItem, "new");
            return areItemsTheSame(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(StickerApi oldItem, StickerApi newItem) {
            g_2.e(oldItem, "old");
            g_2.e(newItem, "new");
            return g_2.a(oldItem.getUid(), newItem.getUid());
        }
    }

    public static final class StickerViewHolder extends RecyclerView.a0 {
        public final AppCompatImageView image;
        public final View view;

        public StickerViewHolder(View view) {
            super(view);
            g_2.e(view, "view");
            this.view = view;
            this.image = (AppCompatImageView) view.findViewById(ResourceIds.sticker_item);
        }

        public final void bind(StickerApi sticker, StickerListener listener) {
            g_2.e(sticker, "sticker");
            g_2.e(listener, "listener");
            ImageView imageView = this.image;
            // If the layout has no sticker_item view, the sticker is neither loaded nor clickable.
            if (imageView != null) {
                y request = u.d().e(Uri.parse(sticker.getFileURL()));
                request.e(R.drawable.ic_loading_animated);
                request.b(imageView, null);
                // The click target is the image, not the root view, and it is replaced on every
                // bind so recycled cells report the current sticker.
                imageView.setOnClickListener(new StickerClickListener(sticker, listener));
            }
        }

        public final View getView() {
            return this.view;
        }
    }

    public StickerAdapter(StickerListener stickerListener) {
        super(DIFF_CALLBACK);
        g_2.e(stickerListener, "listener");
        this.listener = stickerListener;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder stickerViewHolder, int i) {
        g_2.e(stickerViewHolder, "holder");
        StickerApi item = getItem(i);
        // Null items are skipped; the cell keeps its previous image and listener.
        if (item != null) {
            stickerViewHolder.bind(item, this.listener);
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        g_2.e(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_sticker_item, viewGroup, false);
        g_2.d(inflate, "LayoutInflater.from(pare…cker_item, parent, false)");
        return new StickerViewHolder(inflate);
    }
}
