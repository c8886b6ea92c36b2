/*
 * Shows a paged list of sticker images and reports taps through StickerListener. Items are matched
 * by uid and rebound when any field differs. Each bound image gets a StickerClickListener carrying
 * its sticker.
 */
package app.ui.adapter2;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.model.StickerApi;
import app.resources.ids.ResourceIds;

import com.dravevex.sticky.R;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Objects;

public final class StickerAdapter extends PagedListAdapter<StickerApi, StickerAdapter.StickerViewHolder> {

    public static final StickerAdapterCompanion Companion = new StickerAdapterCompanion();

    public static final StickerDiffCallback DIFF_CALLBACK = new StickerDiffCallback();

    public final StickerListener listener;

    public interface StickerListener {
        void onStickerSelected(StickerApi sticker);
    }

    public static final class StickerAdapterCompanion {
        private StickerAdapterCompanion() {
        }
    }

    public static final class StickerDiffCallback extends DiffUtil.ItemCallback<StickerApi> {
        @Override
        public boolean areContentsTheSame(StickerApi oldItem, StickerApi newItem) {
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(StickerApi oldItem, StickerApi newItem) {
            // Identity is the uid alone. Stickers with equal uids are treated as one row even if
            // their file URLs differ, and areContentsTheSame then triggers a rebind.
            return Objects.equals(oldItem.getUid(), newItem.getUid());
        }
    }

    public static final class StickerViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView image;
        public final View view;

        public StickerViewHolder(View view) {
            super(view);
            this.view = view;
            // Null if the inflated layout has no view with the sticker_item id, in which case bind
            // does nothing.
            this.image = view.findViewById(ResourceIds.sticker_item);
        }

        public final void bind(StickerApi sticker, StickerListener listener) {
            // With no image view there is nothing to load or click, so the sticker is neither
            // shown nor selectable.
            if (this.image != null) {
                RequestCreator request = Picasso.get().load(Uri.parse(sticker.getFileURL()));
                request.placeholder(R.drawable.ic_loading_animated);
                request.into(this.image, null);
                // Set on each bind, so a recycled holder reports its current sticker.
                this.image.setOnClickListener(new StickerClickListener(sticker, listener));
            }
        }

        /**
         * Returns the inflated row root, the same view the ViewHolder holds as itemView.
         */
        public final View getView() {
            return this.view;
        }
    }

    public StickerAdapter(StickerListener listener) {
        super(DIFF_CALLBACK);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        StickerApi item = getItem(position);
        // Null items are placeholders the PagedList has not loaded yet. Such holders keep their
        // previous image until a later bind.
        if (item != null) {
            holder.bind(item, this.listener);
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sticker_item, parent, false);
        return new StickerViewHolder(view);
    }
}
