/*
 * Shows a "create pack" tile at position 0 followed by one tile for each user pack. A position p ≥
 * 1 maps to packs index p−1. Clicks go to a PackListener: the create tile calls onCreatePack, and
 * a pack tile calls onPackSelected with its pack. A pack tile shows the pack name and a cover
 * loaded from a local file when one exists, otherwise from the cover URL. setUserPacks replaces
 * the held list's contents and redraws every row.
 */
package app.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dravevex.sticky.R;

import app.api.model.PackApi;
import app.sticker.userpack.UserPackApiModel;
import app.analytics.StickerFiles;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

import kotlin.text.StringsKt;

public final class PackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Only position 0 uses this type; every other position uses TYPE_PACK.
   */
  public static final int TYPE_NEW_PACK = 0;

  public static final int TYPE_PACK = 1;

  /**
   * Holds no members, and its private constructor makes this field the only instance.
   */
  public static final PackAdapter.PackAdapterCompanion Companion = new PackAdapter.PackAdapterCompanion();

  /**
   * Held by reference and read at bind time; setUserPacks changes its contents in place.
   */
  public final List<UserPackApiModel> packs;

  public final PackAdapter.PackListener packListener;

  public PackAdapter(List<UserPackApiModel> packs, PackAdapter.PackListener packListener) {
    super();
    this.packs = packs;
    this.packListener = packListener;
  }

  @Override
  public int getItemCount() {
    // The extra row is the create tile, so an empty list still gives a count of 1.
    return packs.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // With 3 packs the count is 4: position 0 gets the create tile and positions 1–3 show packs
    // 0–2.
    return (position==0 ? TYPE_NEW_PACK : TYPE_PACK);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The −1 offset skips the create tile, so position 2 binds packs.get(1).
    if(holder instanceof PackAdapter.PackViewHolder) {
      ((PackAdapter.PackViewHolder) holder).bind(this.packs.get(position - 1), this.packListener);
    } else if(holder instanceof PackAdapter.NewPackViewHolder) {
      // A fresh listener is set on each bind.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          PackAdapter.this.packListener.onCreatePack();
        }
      });
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // Any type other than TYPE_PACK, which here is only 0, gets the create-tile layout.
    if(viewType == TYPE_PACK) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_pack_item, parent, false);
      holder = new PackAdapter.PackViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_pack, parent, false);
      holder = new PackAdapter.NewPackViewHolder(view);
    }
    return holder;
  }

  public final void setUserPacks(List<UserPackApiModel> userPacks) {
    // Clearing and refilling keeps the same list object. notifyDataSetChanged is used because no
    // per-item changes are computed.
    this.packs.clear();
    this.packs.addAll(userPacks);
    this.notifyDataSetChanged();
  }

  public static final class NewPackViewHolder extends RecyclerView.ViewHolder {
    public NewPackViewHolder(View view) {
      super(view);
    }
  }

  public static final class PackAdapterCompanion {
    private PackAdapterCompanion() {
    }
  }

  public static final class PackViewHolder extends RecyclerView.ViewHolder {
    public final View view;

    public final AppCompatImageView image;

    public final AppCompatTextView name;

    public final void bind(UserPackApiModel userPack, PackAdapter.PackListener packListener) {
      PackApi pack = userPack.getPack();
      String pack_name = pack.getName();
      // A null or whitespace-only name hides the label.
      if(pack_name == null || StringsKt.isBlank(pack_name)) {
        this.name.setVisibility(View.GONE);
      } else {
        String nameText = pack.getName();
        if(nameText == null) {
          nameText = "";
        }
        this.name.setText(nameText);
      }

      File pack_cover = StickerFiles.getPackCoverFile(pack);
      // Both NO_CACHE policies skip the cache lookups, so a cover rewritten at the same path is
      // shown with its current contents.
      if(pack_cover.exists()) {
        RequestCreator request = Picasso.get().load(pack_cover);
        request.networkPolicy(NetworkPolicy.NO_CACHE);
        request.memoryPolicy(MemoryPolicy.NO_CACHE);
        request.into(this.image, null);
      } else {
        String pack_cover_file_url = pack.getCoverFileURL();
        // A blank URL loads nothing. Otherwise the animated loading drawable shows until the
        // remote cover arrives.
        if(!StringsKt.isBlank(pack_cover_file_url)) {
          RequestCreator request = Picasso.get().load(Uri.parse(pack.getCoverFileURL()));
          request.placeholder(R.drawable.ic_loading_animated);
          request.into(this.image, null);
        }
      }

      // The listener captures this bind's pack, so a recycled holder reports the pack it now
      // shows.
      this.view.setOnClickListener(new PackAdapter.PackViewHolder.PackClickListener(packListener, userPack));
    }

    public PackViewHolder(View view) {
      super(view);
      this.view = view;
      this.image = this.view.findViewById(R.id.pack_item_image);
      this.name = this.view.findViewById(R.id.pack_item_name);
    }

    public static final class PackClickListener implements View.OnClickListener {
      public final PackAdapter.PackListener packListener;

      public final UserPackApiModel userPack;

      public PackClickListener(PackAdapter.PackListener packListener, UserPackApiModel userPack) {
        this.packListener = packListener;
        this.userPack = userPack;
      }

      @Override
      public final void onClick(View it) {
        this.packListener.onPackSelected(this.userPack);
      }
    }
  }

  public interface PackListener {
    void onCreatePack();

    void onPackSelected(UserPackApiModel pack);
  }
}
