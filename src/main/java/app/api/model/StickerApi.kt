/*
 * Holds one sticker, with the uid of its pack, its file URLs, categories, score and position in
 * the pack, and flattens it to an Android Parcel. writeToParcel and createFromParcel must keep the
 * same nine fields in the same order, because the Parcel stores them by position.
 */
package app.api.model

import android.os.Parcel
import android.os.Parcelable

import kotlin.collections.emptyList

data class StickerApi(
        var uid: String = "",
        var packUid: String = "",
        var fileURL: String = "",
        var animatedFileURL: String? = null,
        var categories: List<String>? = emptyList(),
        var aiScore: Float = 0f,
        var packOrder: Int = 0,
        var active: Boolean = false,
        var updatedAt: Long = 0,
) : Parcelable {

    /**
     * categories may be null here: writeStringList records a null list, and createStringArrayList
     * returns null for it, which this nullable property accepts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(packUid)
        parcel.writeString(fileURL)
        parcel.writeString(animatedFileURL)
        parcel.writeStringList(categories)
        parcel.writeFloat(aiScore)
        parcel.writeInt(packOrder)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeLong(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StickerApi> {
        /**
         * !! is applied only to uid, packUid and fileURL, which are non-null when written;
         * animatedFileURL and categories may read back as null.
         */
        override fun createFromParcel(parcel: Parcel): StickerApi {
            return StickerApi(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<StickerApi?> {
            return arrayOfNulls(size)
        }
    }
}
