/*
 * Passes the sticker captured at bind time to StickerListener.onStickerSelected on each click;
 * unlike the pack listeners, its constructor takes the item before the listener.
 */
package app.ui.adapter2;

import android.view.View;

import app.api.model.StickerApi;

public final class StickerClickListener implements View.OnClickListener {

    public final StickerApi sticker;

    public final StickerAdapter.StickerListener listener;

    public StickerClickListener(StickerApi sticker, StickerAdapter.StickerListener listener) {
        this.sticker = sticker;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        this.listener.onStickerSelected(this.sticker);
    }
}
