/*
 * Lets a list of StickerApi items be sent through a Parcel. writeToParcel writes the item count
 * and then each item, and CREATOR reads the count back and rebuilds that many items in the same
 * order.
 */
package app.api.repository

import android.os.Parcel
import android.os.Parcelable
import app.api.model.StickerApi

data class Sticker(
    var stickers: List<StickerApi> = emptyList()
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Sticker> {
        override fun createFromParcel(parcel: Parcel): Sticker {
            return Sticker().apply {
                stickers = arrayListOf<StickerApi>().apply {
                    // The count read first decides how many items follow. Reads must keep the
                    // order writeToParcel used, or later fields come out misaligned.
                    repeat(parcel.readInt()) {
                        add(it, StickerApi.CREATOR.createFromParcel(parcel))
                    }
                }
            }
        }

        override fun newArray(size: Int): Array<Sticker?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(stickers.size)
        stickers.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun toString(): String {
        return "StickersResult(stickers=$stickers)"
    }
}
