package app.data.pack.dao;

import app.api.model.StickerApi;
import k.k_2;
import k.o.d;

/**
 * Each method takes a continuation as its last argument and returns Object.
 */
public interface StickerDao2 {

    Object insert(StickerApi[] stickers, d<? super k_2> continuation);

    Object delete(StickerApi sticker, d<? super k_2> continuation);

    Object delete(String id, d<? super k_2> continuation);

    Object update(StickerApi[] stickers, d<? super k_2> continuation);
}
