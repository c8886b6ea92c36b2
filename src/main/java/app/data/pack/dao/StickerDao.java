package app.data.pack.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.api.model.PackApi;
import app.sticker.userpack.UserPackApiModel;
import k.k_2;
import k.o.d;

/**
 * Unlike the other methods, getPacksWithStickers returns LiveData and takes no continuation, so
 * callers observe it instead of suspending.
 */
public interface StickerDao {

    /**
     * Inserts the given packs.
     *
     * @param packsApi     the packs to insert.
     * @param continuation a continuation.
     */
    Object insert(PackApi[] packsApi, d<? super k_2> continuation);

    /**
     * Deletes the given pack.
     *
     * @param userPackApi  the pack to delete.
     * @param continuation a continuation.
     */
    Object delete(PackApi userPackApi, d<? super k_2> continuation);

    /**
     * Overload that takes a String instead of a PackApi. Which column the string is matched
     * against is decided by the implementation.
     */
    Object delete(String userPackApi, d<? super k_2> continuation);

    Object update(PackApi[] packsApi, d<? super k_2> continuation);

    /**
     * Observes all packs with their stickers.
     */
    LiveData<List<UserPackApiModel>> getPacksWithStickers();

}
