package app.profile.fragment

import app.analytics.TimeUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UserPackFragment.UpdateStickerCoroutine(
    fragment: UserPackFragment,
    byteArray: ByteArray?
) {
    byteArray?.also {
        // editSticker must be set while an edit is in progress; a null here throws.
        val sticker = UserPackFragment.editSticker!!
        sticker.updatedAt = TimeUtils.getTime()
        val file = File(fragment.rootPath, sticker.uid + ".webp")
        withContext(Dispatchers.IO) {
            app.profile.fragment.UpdateStickerImageSaver(file, byteArray, sticker, fragment)
        }
        fragment.stickersAdapter.notifyDataSetChanged()

        UserPackFragment.newSticker = null
    }
    // Runs even for null bytes, so loading is always hidden.
    fragment.hideLoading()
}
