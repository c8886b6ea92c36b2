/*
 * Holds one sticker's image file name, emoji list and size, mapped to JSON by Gson and passed
 * between Android components as a Parcelable; writeToParcel and StickerCreator must agree on field
 * order.
 */
package app.sticker.util

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson maps these fields to the sticker JSON; keep the serialized names as they are.
 */
data class Sticker @JvmOverloads constructor(@SerializedName("image_file") @Expose var imageFileName: String, @Expose var emojis: List<String>, var size: Long = 0) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Writes name, emojis, then size; reordering here without changing createFromParcel would
	 * misread every field.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(imageFileName)
		dest.writeStringList(emojis)
		dest.writeLong(size)
	}

	companion object {
		@JvmField
		val CREATOR = StickerCreator()
	}

	class StickerCreator : Parcelable.Creator<Sticker> {

		/**
		 * Reads fields in the same order writeToParcel wrote them.
		 */
		override fun createFromParcel(source: Parcel): Sticker = Sticker(
			source.readString()!!,
			source.createStringArrayList()!!,
			source.readLong()
		)

		override fun newArray(size: Int): Array<Sticker?> {
			return arrayOfNulls(size)
		}

	}

}
