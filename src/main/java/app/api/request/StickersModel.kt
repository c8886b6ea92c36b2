/*
 * Parcelable batch of stickers sharing one tokenId. writeToParcel writes the token, the list size,
 * then each StickerModel through its own writeToParcel, and the Parcel constructor reads them back
 * by calling StickerModel.createFromParcel that many times.
 */
package app.api.request

import android.os.Parcel
import android.os.Parcelable
import app.api.model.StickerApi

data class StickersModel
(
    var tokenId: String = "",
    var stickers: List<StickerModel> = emptyList(),
) : Parcelable {

    // Stickers are stored as a count followed by the items, without per-item markers
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        MutableList(parcel.readInt()) { StickerModel.createFromParcel(parcel) }
    ) { }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tokenId)
        parcel.writeInt(stickers.size)
        // Each sticker's length varies with its presence flags, so items can only be read back in
        // sequence.
        for(sticker in stickers) {
            sticker.writeToParcel(parcel, 0)
        }
    }
    companion object CREATOR : Parcelable.Creator<StickersModel> {
        override fun createFromParcel(parcel: Parcel): StickersModel {
            return StickersModel(parcel)
        }

        override fun newArray(size: Int): Array<StickersModel?> {
            return arrayOfNulls(size)
        }

        /**
         * An empty list yields a model with no stickers but still carries the profile's token.
         */
        fun createStickersModel(profile: ProfileModel, stickers: List<StickerApi>): StickersModel {
            val fromStickerApi: (StickerApi) -> StickerModel = { sticker:StickerApi ->
                StickerModel.createStickerModel(profile, sticker)
            }
            return StickersModel(profile.tokenId, stickers.map(fromStickerApi))
        }
    }
}
