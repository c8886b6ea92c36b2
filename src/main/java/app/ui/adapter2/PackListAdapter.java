/*
 * Paged counterpart of PackAdapter: it uses the same pack card layout and binding, fed by a
 * PagedList instead of a fixed list. DiffUtil compares packs by id to match rows and by full
 * equality to decide rebinding. Each bound card gets a PackListClickListener that reports its pack
 * to the shared PackListener.
 */
package app.ui.adapter2;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.NumberFormatter;
import app.api.model.PackApi;
import app.resources.ids.ResourceIds;

import com.dravevex.sticky.R;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Objects;

public final class PackListAdapter extends PagedListAdapter<PackApi, PackListAdapter.PackListViewHolder> {

    public static final PackListAdapterCompanion Companion = new PackListAdapterCompanion();

    /**
     * One shared, stateless callback; every instance passes it to the PagedListAdapter
     * constructor.
     */
    public static final PackListDiffCallback DIFF_CALLBACK = new PackListDiffCallback();

    /**
     * Shared by every card; only onPackSelected is ever called on it.
     */
    public final PackAdapter.PackListener packListener;

    public static final class PackListAdapterCompanion {
        private PackListAdapterCompanion() {
        }
    }

    public static final class PackListDiffCallback extends DiffUtil.ItemCallback<PackApi> {
        @Override
        public boolean areContentsTheSame(PackApi oldItem, PackApi newItem) {
            // Every field counts, so a pack whose name, downloads or cover changes under the same
            // id is bound again.
            return Objects.equals(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(PackApi oldItem, PackApi newItem) {
            // Rows are matched by pack id, so a pack that keeps its id across pages or reloads is
            // treated as the same row and may be moved instead of recreated.
            return Objects.equals(oldItem.getPackId(), newItem.getPackId());
        }
    }

    public static final class PackListViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout counter;

        public final AppCompatTextView counterValue;

        public final AppCompatImageView image;

        public final ConstraintLayout item;

        public final AppCompatTextView name;

        public PackListViewHolder(View view) {
            super(view);
            this.item = view.findViewById(ResourceIds.pack_item);
            this.counter = view.findViewById(ResourceIds.pack_item_counter);
            this.counterValue = view.findViewById(ResourceIds.counter_text);
            this.image = view.findViewById(ResourceIds.pack_item_image);
            this.name = view.findViewById(ResourceIds.pack_item_name);
        }

        public final void bind(PackApi pack, PackAdapter.PackListener packListener) {
            this.name.setText(pack.getName());
            // The download counter is only shown once a pack has been downloaded.
            if (pack.getDownloads() > 0) {
                this.counterValue.setText(NumberFormatter.formatCounter(pack.getDownloads()));
                // Set back explicitly because a recycled holder may have had the counter hidden.
                this.counter.setVisibility(View.VISIBLE);
            } else {
                // Gone rather than invisible, so a pack with zero downloads leaves no empty gap.
                this.counter.setVisibility(View.GONE);
            }
            // Cover loading mirrors PackAdapter: the URL is parsed into a Uri, and Picasso shows
            // the animated loading drawable until the image arrives, with no completion callback.
            RequestCreator request = Picasso.get().load(Uri.parse(pack.getCoverFileURL()));
            request.placeholder(R.drawable.ic_loading_animated);
            request.into(this.image, null);
            // Rebuilt on every bind, so a recycled card reports the pack it now displays, not the
            // one it held before.
            this.item.setOnClickListener(new PackListClickListener(packListener, pack));
        }
    }

    public PackListAdapter(PackAdapter.PackListener packListener) {
        super(DIFF_CALLBACK);
        this.packListener = packListener;
    }

    @Override
    public void onBindViewHolder(PackListViewHolder holder, int position) {
        // getItem may also prompt the PagedList to load near this position. A null result is a
        // not-yet-loaded placeholder, which is left unbound.
        PackApi item = getItem(position);
        if (item != null) {
            holder.bind(item, this.packListener);
        }
    }

    @Override
    public PackListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the layout of PackAdapter, so both adapters rely on the same view ids looked up
        // in PackListViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pack_item, parent, false);
        return new PackListViewHolder(view);
    }
}
