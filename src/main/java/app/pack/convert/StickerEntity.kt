/*
 * Holds a legacy sticker record and turns old stickers into new StickerApi objects for a given
 * PackApi. Records cross process boundaries as Parcels: writeToParcel writes twelve fields in a
 * fixed order, and StickerEntityCreator reads them back in that same order. Conversion runs on the
 * IO dispatcher. Each converted sticker gets a fresh UUID, the pack's id and the current time, and
 * then StickerFiles.recoverOldUserSticker fills it from the old sticker's WhatsApp icon file.
 */
package app.pack.convert

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.analytics.StickerFiles
import app.analytics.TimeUtils
import app.api.model.PackApi
import app.api.model.StickerApi
import com.dravevex.sticky.util.StickyApplication
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.UUID

/**
 * Gson maps stickerId to the JSON key "id"; the other properties keep their own names as keys.
 */
data class StickerEntity(
    @SerializedName("id") var stickerId: String = "",
    var categoryID: String = "",
    var createdAt: Int = 0,
    var status: Int = 0,
    var updatedAt: Int = 0,
    var order: Int = 0,
    var stickerDescription: String = "",
    var stickerIconFile: String = "",
    var animatedStickerIconFile: String = "",
    var whatsAppIconFile: String = "",
    var originalStickerID: String = "",
    var originalCategoryID: String = ""
) : Parcelable {
    companion object {
        /**
         * This value is read once, when the companion is first initialized, so
         * StickyApplication.instance must already be set before any companion member is touched.
         */
        @JvmField
        val context: Context = StickyApplication.instance.applicationContext

        @JvmField
        val CREATOR: Parcelable.Creator<StickerEntity> = StickerEntityCreator()

        /**
         * A new random uid is minted on every call, so converting the same old sticker twice
         * yields two distinct uids. Of the old sticker's fields, only whatsAppIconFile is used
         * here.
         */
        suspend fun convertOldSticker(sticker: StickerEntity, pack: PackApi): StickerApi = withContext(Dispatchers.IO) {
            val stickerApi = StickerApi()
            stickerApi.uid = UUID.randomUUID().toString()
            stickerApi.packUid = pack.packId
            stickerApi.updatedAt = TimeUtils.getTime()
            StickerFiles.recoverOldUserSticker(sticker.whatsAppIconFile, stickerApi)
            return@withContext stickerApi
        }

        /**
         * Stickers are converted one after another, so the output keeps the input order and has
         * the same size. An empty list gives an empty result.
         */
        suspend fun convertOldStickers(list: List<StickerEntity>, pack: PackApi): List<StickerApi> {
            val stickers = ArrayList<StickerApi>()
            for (item in list) {
                stickers.add(convertOldSticker(item, pack))
            }
            return stickers
        }
    }

    override fun describeContents(): Int = 0

    /**
     * The write order must exactly match the read order in StickerEntityCreator.createFromParcel.
     * Reordering either side silently shifts values between fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stickerId)
        parcel.writeString(categoryID)
        parcel.writeInt(createdAt)
        parcel.writeInt(status)
        parcel.writeInt(updatedAt)
        parcel.writeInt(order)
        parcel.writeString(stickerDescription)
        parcel.writeString(stickerIconFile)
        parcel.writeString(animatedStickerIconFile)
        parcel.writeString(whatsAppIconFile)
        parcel.writeString(originalStickerID)
        parcel.writeString(originalCategoryID)
    }

}
