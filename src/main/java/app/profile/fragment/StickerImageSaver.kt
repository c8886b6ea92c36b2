package app.profile.fragment

import android.graphics.BitmapFactory
import app.api.model.StickerApi
import app.util.image.NsfwDetector
import java.io.File
import java.io.FileOutputStream

suspend fun UserPackFragment.StickerImageSaver(
    localFile: File,
    bytes: ByteArray,
    sticker: StickerApi,
    fragment: UserPackFragment
) {
    // An existing file is kept as is; the bytes are written only when the file is new.
    if (!localFile.exists()) {
        localFile.createNewFile()
        val fos = FileOutputStream(localFile)
        fos.write(bytes)
        fos.close()
    }
    // The first sticker added to an empty pack becomes its cover.
    if (fragment.userPack.stickers.isEmpty()) fragment.setCover(sticker)
    val bitmap = BitmapFactory.decodeFile(localFile.path)
    NsfwDetector.isNSFW(bitmap) { _, nsfwScore ->
        sticker.aiScore = nsfwScore
        if (!UserPackFragment.isPackSaved) fragment.insertUserPack(fragment.userPack.pack)
        fragment.insertUserSticker(sticker)
    }
}
