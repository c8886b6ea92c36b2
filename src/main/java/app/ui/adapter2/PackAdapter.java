/*
 * Binds a fixed, in-memory list of packs to card rows, each showing a name, a cover image and a
 * download counter. onBindViewHolder passes the pack at a position to PackCardViewHolder.bind.
 * bind also attaches a PackCardClickListener, so a tap on the card reaches
 * PackListener.onPackSelected with that pack.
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

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public final class PackAdapter extends RecyclerView.Adapter<PackAdapter.PackCardViewHolder> {

    /**
     * Kept by reference and read on every size and bind call. Nothing here observes the list, so
     * the caller must notify the adapter after changing it.
     */
    public final List<PackApi> packs;

    public final PackListener packListener;

    public interface PackListener {
        void onPackSelected(PackApi pack);
    }

    public static final class PackCardViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout counter;

        public final AppCompatTextView counterValue;

        public final AppCompatImageView image;

        public final ConstraintLayout item;

        public final AppCompatTextView name;

        public PackCardViewHolder(View view) {
            super(view);
            this.item = view.findViewById(ResourceIds.pack_item);
            this.counter = view.findViewById(ResourceIds.pack_item_counter);
            this.counterValue = view.findViewById(ResourceIds.counter_text);
            this.image = view.findViewById(ResourceIds.pack_item_image);
            this.name = view.findViewById(ResourceIds.pack_item_name);
        }

        public final void bind(PackApi pack, PackListener packListener) {
            this.name.setText(pack.getName());
            // The download counter is only shown once a pack has been downloaded.
            if (pack.getDownloads() > 0) {
                this.counterValue.setText(NumberFormatter.formatCounter(pack.getDownloads()));
                // Set back explicitly because a recycled holder may have had the counter hidden.
                this.counter.setVisibility(View.VISIBLE);
            } else {
                // Gone rather than invisible, so a pack with zero downloads leaves no empty gap
                // where the counter sat.
                this.counter.setVisibility(View.GONE);
            }
            // The URL string is parsed into a Uri and loaded by Picasso, which shows the animated
            // loading drawable until the cover arrives.
            RequestCreator request = Picasso.get().load(Uri.parse(pack.getCoverFileURL()));
            request.placeholder(R.drawable.ic_loading_animated);
            // No callback is passed, so a successful or failed load triggers nothing beyond
            // Picasso's own handling.
            request.into(this.image, null);
            // A new listener on each bind replaces the one from the holder's previous pack, so a
            // recycled card reports the pack it now shows.
            this.item.setOnClickListener(new PackCardClickListener(packListener, pack));
        }
    }

    public PackAdapter(List<PackApi> packs, PackListener packListener) {
        this.packs = packs;
        this.packListener = packListener;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so positions 0 to size-1 map one-to-one onto
        // packs.get.
        return this.packs.size();
    }

    @Override
    public void onBindViewHolder(PackCardViewHolder holder, int position) {
        holder.bind(this.packs.get(position), this.packListener);
    }

    @Override
    public PackCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pack_item, parent, false);
        return new PackCardViewHolder(view);
    }
}
