package app.profile.fragment

import app.analytics.StickerFiles
import app.api.model.StickerApi
import app.util.image.BitmapUtility

suspend fun UserPackFragment.SetCoverCoroutine(fragment: UserPackFragment, sticker: StickerApi) {
    val coverFile = StickerFiles.createPackCoverFile(fragment.userPack.pack)
    val stickerFile = StickerFiles.getStickerFile(sticker)
    // Overwrites any existing cover file with the sticker image.
    stickerFile.copyTo(coverFile, true)
    BitmapUtility.generateUserPackImageFile(fragment.rootPath, fragment.userPack.pack)
    // The pack record is updated before the cover is shown.
    fragment.updateUserPack()
    fragment.showCover(coverFile)
}
