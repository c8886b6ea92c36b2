package app.sticker.util

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One pack as WhatsApp reads it: Gson writes the @Expose fields into contents.json under WhatsApp's
 * names, and StickerContentProvider serves them. The two store links stand at the top of
 * contents.json (StickerPackInfo); ContentFileParser copies them into each pack.
 */
data class StickerPack(
	@Expose var identifier: String = "",
	@Expose var name: String = "",
	@Expose var publisher: String = "",
	@SerializedName("tray_image_file") @Expose var trayImageFile: String = "",
	@SerializedName("publisher_email") @Expose var publisherEmail: String = "",
	@SerializedName("publisher_website") @Expose var publisherWebsite: String = "",
	@SerializedName("privacy_policy_website") @Expose var privacyPolicyWebsite: String = "",
	@SerializedName("license_agreement_website") @Expose var licenseAgreementWebsite: String = "",
	@SerializedName("image_data_version") @Expose var imageDataVersion: String = "1",
	@SerializedName("avoid_cache") @Expose var avoidCache: Boolean = false,
	@Expose var stickers: List<Sticker> = emptyList(),
	var androidPlayStoreLink: String = "",
	var iosAppStoreLink: String = ""
) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Write order must match createFromParcel.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(identifier)
		dest.writeString(name)
		dest.writeString(publisher)
		dest.writeString(trayImageFile)
		dest.writeString(publisherEmail)
		dest.writeString(publisherWebsite)
		dest.writeString(privacyPolicyWebsite)
		dest.writeString(licenseAgreementWebsite)
		dest.writeString(imageDataVersion)
		dest.writeInt(if (avoidCache) 1 else 0)
		dest.writeTypedList(stickers)
		dest.writeString(androidPlayStoreLink)
		dest.writeString(iosAppStoreLink)
	}

	companion object {
		@JvmField
		val CREATOR = StickerPackCreator()
	}

	class StickerPackCreator : Parcelable.Creator<StickerPack> {

		override fun createFromParcel(source: Parcel): StickerPack = StickerPack(
			source.readString()!!,
			source.readString()!!,
			source.readString()!!,
			source.readString()!!,
			source.readString()!!,
			source.readString()!!,
			source.readString()!!,
			source.readString()!!,
			source.readString()!!,
			source.readInt() != 0,
			source.createTypedArrayList(Sticker.CREATOR)!!,
			source.readString()!!,
			source.readString()!!
		)

		override fun newArray(size: Int): Array<StickerPack?> {
			return arrayOfNulls(size)
		}

	}

}
