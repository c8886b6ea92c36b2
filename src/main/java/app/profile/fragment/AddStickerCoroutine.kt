package app.profile.fragment

import app.analytics.TimeUtils
import app.analytics.showRatingDialog
import app.api.model.StickerApi
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UserPackFragment.AddStickerCoroutine(
    fragment: UserPackFragment,
    byteArray: ByteArray?
) {
    // Null bytes mean there is nothing to add, so only the loading state is cleared.
    if (byteArray == null) fragment.hideLoading()
    else {
        val sticker = StickerApi()
        sticker.packUid = fragment.userPack.pack.packId
        sticker.uid = UUID.randomUUID().toString()
        sticker.updatedAt = TimeUtils.getTime()
        // The file is named after the sticker's random uid plus .webp.
        val file = File(fragment.rootPath, sticker.uid + ".webp")
        withContext(Dispatchers.IO) {
            app.profile.fragment.StickerImageSaver(file, byteArray, sticker, fragment)
        }
        // The sticker joins the list only after the save call returns.
        fragment.userPack.stickers.add(sticker)
        fragment.stickersAdapter.notifyDataSetChanged()

        UserPackFragment.newSticker = null
        fragment.hideLoading()
        fragment.requireContext().showRatingDialog("Create Sticker")
    }
}
