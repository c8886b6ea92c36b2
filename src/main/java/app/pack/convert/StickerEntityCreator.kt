/*
 * Rebuilds a StickerEntity from a Parcel by reading its twelve fields in the same order that
 * StickerEntity.writeToParcel wrote them.
 */
package app.pack.convert

import android.os.Parcel
import android.os.Parcelable

class StickerEntityCreator: Parcelable.Creator<StickerEntity> {
    /**
     * Each !! asserts that the string is non-null, so a null string in the parcel throws a
     * NullPointerException.
     */
    override fun createFromParcel(`in`: Parcel): StickerEntity = StickerEntity(
        stickerId = `in`.readString()!!,
        categoryID = `in`.readString()!!,
        createdAt = `in`.readInt(),
        status = `in`.readInt(),
        updatedAt = `in`.readInt(),
        order = `in`.readInt(),
        stickerDescription = `in`.readString()!!,
        stickerIconFile = `in`.readString()!!,
        animatedStickerIconFile = `in`.readString()!!,
        whatsAppIconFile = `in`.readString()!!,
        originalStickerID = `in`.readString()!!,
        originalCategoryID = `in`.readString()!!

    )

    /**
     * Slots start as null, to be filled when a Parcel array is read.
     */
    override fun newArray(size: Int): Array<StickerEntity?> = arrayOfNulls(size)
}
