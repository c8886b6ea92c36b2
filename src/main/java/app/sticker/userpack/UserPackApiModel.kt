/*
 * Parcelable holder pairing an API pack with its stickers, defaulting to a new PackApi and an
 * empty list.
 */
package app.sticker.userpack

import android.os.Parcelable
import app.api.model.PackApi
import app.api.model.StickerApi
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserPackApiModel(
    var pack: PackApi = PackApi(),
    var stickers: MutableList<StickerApi> = mutableListOf()
) : Parcelable
