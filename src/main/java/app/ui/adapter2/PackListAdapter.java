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

import g.t.i_2;
import g.u.d.o_2;

import h.e.a.u;
import h.e.a.y;

import k.r.b.e_2;
import k.r.b.g_2;

/**
 * Same pack row as PackAdapter, but items come from the list submitted to the superclass and are
 * diffed by pack id.
 */
public final class PackListAdapter extends i_2<PackApi, PackListAdapter.PackListViewHolder> {

    public static final PackListAdapterCompanion Companion = new PackListAdapterCompanion(null);

    public static final PackListDiffCallback DIFF_CALLBACK = new PackListDiffCallback();

    public final PackAdapter.PackListener packListener;

    public static final class PackListAdapterCompanion {
        public PackListAdapterCompanion() {
        }

        public PackListAdapterCompanion(e_2 marker) {
            this();
        }
    }

    public static final class PackListDiffCallback extends o_2.d<PackApi> {
        @Override
        public boolean areContentsTheSame(PackApi oldItem, PackApi newItem) {
            g_2.e(oldItem, "old");
            g_2.e(newItem, "new");
            // Contents count as equal whenever the pack ids match, so a pack whose name, downloads
            // or cover changes under the same id is not treated as changed.
            return areItemsTheSame(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(PackApi oldItem, PackApi newItem) {
            g_2.e(oldItem, "old");
            g_2.e(newItem, "new");
            return g_2.a(oldItem.getPackId(), newItem.getPackId());
        }
    }

    public static final class PackListViewHolder extends RecyclerView.a0 {
        public final ConstraintLayout counter;

        public final AppCompatTextView counterValue;

        public final AppCompatImageView image;

        public final ConstraintLayout item;

        public final AppCompatTextView name;

        public PackListViewHolder(View view) {
            super(view);
            g_2.e(view, "view");
            this.item = (ConstraintLayout) view.findViewById(ResourceIds.pack_item);
            this.counter = (ConstraintLayout) view.findViewById(ResourceIds.pack_item_counter);
            this.counterValue = (AppCompatTextView) view.findViewById(ResourceIds.counter_text);
            this.image = (AppCompatImageView) view.findViewById(ResourceIds.pack_item_image);
            this.name = (AppCompatTextView) view.findViewById(ResourceIds.pack_item_name);
        }

        public final void bind(PackApi pack, PackAdapter.PackListener packListener) {
            g_2.e(pack, "pack");
            g_2.e(packListener, "packListener");
            AppCompatTextView name = this.name;
            g_2.d(name, "name");
            name.setText(pack.getName());
            // The download counter is only shown once a pack has been downloaded.
            if (pack.getDownloads() > 0) {
                AppCompatTextView counterValue = this.counterValue;
                g_2.d(counterValue, "counterValue");
                counterValue.setText(NumberFormatter.formatCounter(pack.getDownloads()));
                ConstraintLayout counter = this.counter;
                g_2.d(counter, "counter");
                // Visibility 0 is View.VISIBLE; set back explicitly because a recycled holder may
                // have had the counter hidden.
                counter.setVisibility(0);
            } else {
                ConstraintLayout counter = this.counter;
                g_2.d(counter, "counter");
                // Visibility 8 is View.GONE, so a pack with zero downloads leaves no empty gap.
                counter.setVisibility(8);
            }
            y request = u.d().e(Uri.parse(pack.getCoverFileURL()));
            request.e(R.drawable.ic_loading_animated);
            request.b(this.image, null);
            // Replaced on every bind so a recycled row reports the pack it now shows.
            this.item.setOnClickListener(new PackListClickListener(packListener, pack));
        }
    }

    public PackListAdapter(PackAdapter.PackListener packListener) {
        super(DIFF_CALLBACK);
        g_2.e(packListener, "packListener");
        this.packListener = packListener;
    }

    @Override
    public void onBindViewHolder(PackListViewHolder packListViewHolder, int i) {
        g_2.e(packListViewHolder, "holder");
        PackApi item = getItem(i);
        // A null item is skipped, so the holder keeps its previous name, image, counter and click
        // target.
        if (item != null) {
            packListViewHolder.bind(item, this.packListener);
        }
    }

    @Override
    public PackListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        g_2.e(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_pack_item, viewGroup, false);
        g_2.d(inflate, "LayoutInflater.from(pare…pack_item, parent, false)");
        return new PackListViewHolder(inflate);
    }
}
