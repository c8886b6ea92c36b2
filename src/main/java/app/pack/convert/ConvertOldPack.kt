/*
 * Builds a new private PackApi from an old pack and the user's profile, then passes the old icon
 * file and the new object to StickerFiles.recoverOldPackCover.
 */
package app.pack.convert

import app.analytics.StickerFiles
import app.analytics.TimeUtils
import app.api.model.PackApi
import app.api.request.ProfileModel
import java.util.UUID

fun convertOldPack(pack: OldPack, profile: ProfileModel): PackApi {
    return PackApi().apply {
        // Each call generates a new random id, so converting the same old pack twice yields two
        // distinct packs.
        packId = UUID.randomUUID().toString()
        name = pack.categoryName
        userStatus = "private"
        authId = profile.authId
        userName = profile.name
        region = profile.region
        lang = profile.lang
        description = pack.categoryDescription
        updatedAt = TimeUtils.getTime()

        StickerFiles.recoverOldPackCover(pack.categoryIconFile, this)
    }
}
