/*
 * Parcelable sticker record tied to a profile's token. Nullable numeric fields are written as a
 * 0/1 presence flag followed by the value only when present, and the Parcel constructor reads the
 * flag first to decide whether a value follows. createStickerModel in the companion builds an
 * instance from a StickerApi plus the profile's tokenId.
 */
package app.api.request

import android.os.Parcel
import android.os.Parcelable
import app.api.model.StickerApi

data class StickerModel
(
    var uid: String = "",
    var tokenId: String = "",
    var packUid: String = "",
    var fileURL: String = "",
    var animatedFileURL: String? = null,
    var packOrder: Int? = null,
    var aiScore: Float? = null,
) : Parcelable {

    // Each nullable number costs one readInt for the flag and, only when it is nonzero, a second
    // read; packOrder 5 arrives as 1 then 5, while null arrives as a lone 0.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readFloat() else null
    ) {

    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(tokenId)
        parcel.writeString(packUid)
        parcel.writeString(fileURL)
        parcel.writeString(animatedFileURL)

        //packOrder is nullable
        if (this.packOrder != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.packOrder!!)
        } else {
            parcel.writeInt(0)
        }

        //aiScore is nullable
        if (this.aiScore != null) {
            parcel.writeInt(1)
            parcel.writeFloat(this.aiScore!!)
        } else {
            parcel.writeInt(0)
        }
    }
    companion object CREATOR : Parcelable.Creator<StickerModel> {
        override fun createFromParcel(parcel: Parcel): StickerModel {
            return StickerModel(parcel)
        }

        override fun newArray(size: Int): Array<StickerModel?> {
            return arrayOfNulls(size)
        }

        /**
         * Copies every sticker field from the StickerApi and takes only tokenId from the profile.
         */
        fun createStickerModel(profile: ProfileModel, sticker: StickerApi): StickerModel {
            val ret = StickerModel()
            ret.tokenId = profile.tokenId
            ret.uid = sticker.uid
            ret.packUid = sticker.packUid
            ret.fileURL = sticker.fileURL
            ret.animatedFileURL = sticker.animatedFileURL
            ret.packOrder = sticker.packOrder
            ret.aiScore = sticker.aiScore
            return ret
        }
    }
}
