package app.sticker.util

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.analytics.showRatingDialog
import app.sticker.util.AddStickerPackFragment.Companion.ADD_PACK
import app.sticker.util.AddStickerPackFragment.Companion.onAddPackResult
import kotlinx.coroutines.launch

/**
 * The activity twin of AddStickerPackFragment: sends a pack to WhatsApp and handles its answer
 * through the fragment's shared companion code.
 */
abstract class BaseActivity : AppCompatActivity() {

	abstract suspend fun checkPack()

	abstract fun showDonationDialog()

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == ADD_PACK) {
			onAddPackResult(resultCode, data, supportFragmentManager) {
				/* the pack was added: re-check it, then ask for a rating and a donation */
				lifecycleScope.launch {
					checkPack()
					showRatingDialog("Pack")
					showDonationDialog()
				}
			}
		}
	}

	fun addStickerPackToWhatsApp(identifier: String, stickerPackName: String) =
		AddStickerPackFragment.addStickerPackToWhatsApp(this, identifier, stickerPackName, ::startActivityForResult)
}
