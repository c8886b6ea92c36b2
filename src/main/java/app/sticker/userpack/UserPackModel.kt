/*
 * Pairs an old-format pack with its sticker entities and turns lists of them into API models on
 * the IO dispatcher; each pack is converted before its stickers, which are converted against the
 * new pack.
 */
package app.sticker.userpack

import android.os.Parcelable
import app.api.request.ProfileModel
import app.pack.convert.OldPack
import app.pack.convert.StickerEntity
import app.pack.convert.convertOldPack
import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Parcelize
data class UserPackModel(
    var pack: OldPack = OldPack(),
    var stickers: MutableList<StickerEntity> = mutableListOf()
) : Parcelable {

    companion object {
        // Converts old user packs to the API model, skipping packs without stickers.
        suspend fun convertOldUserPacks(userPackModel: List<UserPackModel>, profile: ProfileModel): List<UserPackApiModel> =
            withContext(Dispatchers.IO) {
                // Collects the results; the list that map returns is discarded, so the output
                // keeps input order minus skipped packs.
                val list = mutableListOf<UserPackApiModel>()
                userPackModel.map {
                    if (it.stickers.isNotEmpty()) {
                        val pack = convertOldPack(it.pack, profile)
                        val stickers = StickerEntity.convertOldStickers(it.stickers, pack)
                        list.add(UserPackApiModel(pack, stickers.toMutableList()))
                    }
                }
                // Empty input, or input where no pack has stickers, yields an empty list.
                list
            }
    }
}
