package app.pack.convert

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A pack as the old UserDatabase stores it, a row of its `packs` table. Its stickers are the
 * StickerEntity rows with the same categoryID. InitUserWorker reads these once and converts them
 * with convertOldPack.
 */
@Parcelize
data class OldPack(
    var packId: String = "",
    var categoryDescription: String = "",
    var categoryID: String = "",
    var categoryIconFile: String = "",
    var whatsAppIconFile: String = "",
    var categoryName: String = "",
    var color: String = "",
    var userID: String = "",
    var userName: String = "",
    var userProfileImage: String = "",
    var originalsFile: String = "",
    var publishedCategoryID: String = "",
    var originalCategoryID: String = "",
    var accessoryIcon: String = "",
    var groups: List<String> = emptyList(),
    var numberOfStickers: Int = 0,
    var nrodownloads: Int = 0,
    var status: Int = 0,
    var createdAt: Int = 0,
    var updatedAt: Int = 0,
    var releasedAt: Int = 0,
    var priority: Int = 0,
    var accessoryOrder: Int = 0,
    var isFree: Boolean = false,
    var isOriginal: Boolean = false,
    var isCustom: Boolean = false,
    var isPhoto: Boolean = false,
    var isAnimated: Boolean = false,
    var isDailyPack: Boolean = false,
    var isAccessory: Boolean = false
) : Parcelable
