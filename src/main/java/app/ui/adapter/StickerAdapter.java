/*
 * Shows a "create sticker" tile at position 0 followed by one image tile for each sticker.
 * Position p ≥ 1 shows stickers index p−1. The create tile calls onCreateSticker and a sticker
 * tile calls onStickerSelected with its sticker. Each sticker image is loaded from its local file
 * when that file exists, otherwise from its file URL.
 */
package app.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dravevex.sticky.R;

import app.api.model.StickerApi;
import app.analytics.StickerFiles;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

import kotlin.text.StringsKt;

public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public static final int TYPE_NEW_STICKER = 0;

  public static final int TYPE_STICKER = 1;

  /**
   * Holds no members, and its private constructor makes this field the only instance.
   */
  public static final StickerAdapter.StickerAdapterCompanion Companion = new StickerAdapter.StickerAdapterCompanion();

  public final StickerAdapter.StickerListener listener;

  /**
   * Held by reference; every bind reads it, so the caller's later changes show up on the next
   * bind.
   */
  public final List<StickerApi> stickers;

  public StickerAdapter(List<StickerApi> stickers, StickerAdapter.StickerListener listener) {
    super();
    this.stickers = stickers;
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    // One extra row for the create tile, so an empty list still gives a count of 1.
    return this.stickers.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // With 2 stickers the count is 3: position 0 is the create tile and positions 1–2 show
    // stickers 0–1.
    return (position==0 ? TYPE_NEW_STICKER : TYPE_STICKER);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The −1 offset skips the create tile, so position 1 binds stickers.get(0).
    if(holder instanceof StickerAdapter.StickerViewHolder) {
      ((StickerAdapter.StickerViewHolder) holder).bind(this.stickers.get(position - 1), this.listener);
    } else if(holder instanceof StickerAdapter.NewStickerViewHolder) {
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          StickerAdapter.this.listener.onCreateSticker();
        }
      });
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // Any type other than TYPE_STICKER, which here is only 0, gets the create-tile layout.
    if(viewType == TYPE_STICKER) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sticker_item, parent, false);
      holder = new StickerAdapter.StickerViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_new_sticker, parent, false);
      holder = new StickerAdapter.NewStickerViewHolder(view);
    }
    return holder;
  }

  public static final class NewStickerViewHolder extends RecyclerView.ViewHolder {
    public NewStickerViewHolder(View view) {
      super(view);
    }
  }

  public static final class StickerAdapterCompanion {
    private StickerAdapterCompanion() {
    }
  }

  public static final class StickerViewHolder extends RecyclerView.ViewHolder {
    public final View view;

    public final AppCompatImageView image;

    public final void bind(StickerApi sticker, StickerAdapter.StickerListener listener) {
      File sticker_file = StickerFiles.getStickerFile(sticker);
      // A local file is loaded with memory and disk cache lookups skipped, so a file rewritten at
      // the same path shows its current contents. The loading drawable shows until decoding ends.
      if(sticker_file.exists()) {
        RequestCreator request = Picasso.get().load(sticker_file);
        request.placeholder(R.drawable.ic_loading_animated);
        request.networkPolicy(NetworkPolicy.NO_CACHE);
        request.memoryPolicy(MemoryPolicy.NO_CACHE);
        request.into(this.image, null);
      } else {
        String sticker_file_url = sticker.getFileURL();
        // A blank URL loads nothing. Otherwise the remote image is fetched with the default cache
        // policies.
        if(!StringsKt.isBlank(sticker_file_url)) {
          RequestCreator request = Picasso.get().load(Uri.parse(sticker.getFileURL()));
          request.placeholder(R.drawable.ic_loading_animated);
          request.into(this.image, null);
        }
      }

      // The listener captures the sticker bound this time, so a recycled holder reports its
      // current sticker.
      this.view.setOnClickListener(new StickerAdapter.StickerViewHolder.StickerClickListener(listener, sticker));
    }

    public StickerViewHolder(View view) {
      super(view);
      this.view = view;
      this.image = this.view.findViewById(R.id.sticker_item);
    }

    public static final class StickerClickListener implements View.OnClickListener {
      public final StickerAdapter.StickerListener listener;

      public final StickerApi sticker;

      public StickerClickListener(StickerAdapter.StickerListener listener, StickerApi sticker) {
        this.listener = listener;
        this.sticker = sticker;
      }

      @Override
      public final void onClick(View it) {
        this.listener.onStickerSelected(this.sticker);
      }
    }
  }

  public interface StickerListener {
    void onCreateSticker();

    void onStickerSelected(StickerApi sticker);
  }
}
