package app.data.pack.dao;

import java.util.List;

import app.pack.convert.OldPack;
import app.sticker.userpack.UserPackModel;
import k.k_2;
import k.o.d;

/**
 * Access to the packs table, where each pack is read as an OldPack together with its stickers.
 */
public interface PackDao {

    /**
     * Deletes the given packs.
     *
     * @param userPacks    the packs to delete.
     * @param continuation a continuation.
     */
    Object delete(OldPack[] userPacks, d<? super k_2> continuation);

    /**
     * Fetches all packs with their stickers, most recently updated first.
     */
    Object getPacksWithStickers(d<? super List<UserPackModel>> continuation);
}
