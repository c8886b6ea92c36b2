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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows a plain List of packs held by reference, so getItemCount and onBindViewHolder always read
 * the caller's current contents.
 */
public final class PackAdapter extends RecyclerView.Adapter<PackAdapter.PackCardViewHolder> {

    public final List<PackApi> packs;

    public final PackListener packListener;

    public interface PackListener {
        void onPackSelected(PackApi packApi);
    }

    public static final class PackCardViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout counter;

        public final AppCompatTextView counterValue;

        public final AppCompatImageView image;

        public final ConstraintLayout item;

        public final AppCompatTextView name;

        public PackCardViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.item = (ConstraintLayout) view.findViewById(ResourceIds.pack_item);
            this.counter = (ConstraintLayout) view.findViewById(ResourceIds.pack_item_counter);
            this.counterValue = (AppCompatTextView) view.findViewById(ResourceIds.counter_text);
            this.image = (AppCompatImageView) view.findViewById(ResourceIds.pack_item_image);
            this.name = (AppCompatTextView) view.findViewById(ResourceIds.pack_item_name);
        }

        public final void bind(PackApi pack, PackListener packListener) {
            Intrinsics.checkNotNullParameter(pack, "pack");
            Intrinsics.checkNotNullParameter(packListener, "packListener");
            AppCompatTextView name = this.name;
            Intrinsics.checkNotNullExpressionValue(name, "name");
            name.setText(pack.getName());
            // The download counter is only shown once a pack has been downloaded.
            if (pack.getDownloads() > 0) {
                AppCompatTextView counterValue = this.counterValue;
                Intrinsics.checkNotNullExpressionValue(counterValue, "counterValue");
                counterValue.setText(NumberFormatter.formatCounter(pack.getDownloads()));
                ConstraintLayout counter = this.counter;
                Intrinsics.checkNotNullExpressionValue(counter, "counter");
                // Visibility 0 is View.VISIBLE; it is set back explicitly because a recycled
                // holder may have had the counter hidden.
                counter.setVisibility(0);
            } else {
                ConstraintLayout counter = this.counter;
                Intrinsics.checkNotNullExpressionValue(counter, "counter");
                // Visibility 8 is View.GONE, so a pack with zero downloads leaves no empty gap
                // where the counter sat.
                counter.setVisibility(8);
            }
            RequestCreator request = Picasso.get().load(Uri.parse(pack.getCoverFileURL()));
            request.placeholder(R.drawable.ic_loading_animated);
            request.into(this.image, null);
            // Set on every bind so a recycled row reports the pack it now shows;
            // setOnClickListener replaces the previous listener.
            this.item.setOnClickListener(new PackCardClickListener(packListener, pack));
        }
    }

    public PackAdapter(List<PackApi> packs, PackListener packListener) {
        Intrinsics.checkNotNullParameter(packs, "packs");
        Intrinsics.checkNotNullParameter(packListener, "packListener");
        this.packs = packs;
        this.packListener = packListener;
    }

    @Override
    public int getItemCount() {
        return this.packs.size();
    }

    @Override
    public void onBindViewHolder(PackCardViewHolder packCardViewHolder, int i) {
        Intrinsics.checkNotNullParameter(packCardViewHolder, "holder");
        packCardViewHolder.bind(this.packs.get(i), this.packListener);
    }

    @Override
    public PackCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_pack_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "LayoutInflater.from(pare…pack_item, parent, false)");
        return new PackCardViewHolder(inflate);
    }
}
