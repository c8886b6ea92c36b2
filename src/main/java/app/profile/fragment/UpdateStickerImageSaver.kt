package app.profile.fragment

import android.graphics.BitmapFactory
import app.api.model.StickerApi
import app.util.image.NsfwDetector
import java.io.File
import java.io.FileOutputStream

suspend fun UserPackFragment.UpdateStickerImageSaver(
    localFile: File,
    bytes: ByteArray,
    sticker: StickerApi,
    fragment: UserPackFragment
) {
    // Unlike the add path, the file is always replaced, so the new bytes overwrite the old image.
    if (localFile.exists()) localFile.delete()
    localFile.createNewFile()
    val fos = FileOutputStream(localFile)
    fos.write(bytes)
    fos.close()
    val bitmap = BitmapFactory.decodeFile(localFile.path)
    NsfwDetector.isNSFW(bitmap) { _, nsfwScore ->
        sticker.aiScore = nsfwScore
        fragment.updateUserSticker(sticker)
    }
}
