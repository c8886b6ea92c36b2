package app.sticker.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.analytics.showRatingDialog
import app.sticker.util.AddStickerPackFragment.Companion.ADD_PACK
import app.sticker.util.AddStickerPackFragment.Companion.EXTRA_STICKER_PACK_AUTHORITY
import app.sticker.util.AddStickerPackFragment.Companion.EXTRA_STICKER_PACK_ID
import app.sticker.util.AddStickerPackFragment.Companion.EXTRA_STICKER_PACK_NAME
import com.dravevex.sticky.R
import kotlinx.coroutines.launch

/**
 * The activity twin of AddStickerPackFragment: sends a pack to WhatsApp and handles its answer.
 */
abstract class BaseActivity : AppCompatActivity() {

	abstract suspend fun checkPack()

	abstract fun showDonationDialog()

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == ADD_PACK) {
			if (resultCode == Activity.RESULT_CANCELED) {
				// As in the fragment: only a cancel that carries a result Intent shows the dialog.
				if (data != null) {
					val validationError = data.getStringExtra("validation_error")
					if (validationError != null) {
						Log.e(javaClass.simpleName, "Validation failed:$validationError")
					}
					AddStickerPackFragment.StickerPackNotAddedDialog().show(supportFragmentManager, "sticker_pack_not_added")
				}
			} else if (resultCode == Activity.RESULT_OK) {
				/* the pack was added: re-check it, then ask for a rating and a donation */
				lifecycleScope.launch {
					checkPack()
					showRatingDialog("Pack")
					showDonationDialog()
				}
			}
		}
	}

	private fun launchIntentToAddPackToChooser(identifier: String, stickerPackName: String) {
		val intent = Intent().apply {
			action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
			putExtra(EXTRA_STICKER_PACK_ID, identifier)
			putExtra(EXTRA_STICKER_PACK_AUTHORITY, "com.dravevex.sticky.stickercontentprovider")
			putExtra(EXTRA_STICKER_PACK_NAME, stickerPackName)
		}
		try {
			startActivityForResult(Intent.createChooser(intent, getString(R.string.add_to_whatsapp)), ADD_PACK)
		} catch (e: ActivityNotFoundException) {
			Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
			Log.e(javaClass.simpleName, "error starting intent", e)
		}
	}

	fun addStickerPackToWhatsApp(identifier: String, stickerPackName: String) {
		try {
			if (
				!WhatsAppHelper.isWhatsAppConsumerAppInstalled(packageManager) &&
				!WhatsAppHelper.isWhatsAppSmbAppInstalled(packageManager)
			) {
				Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
				return
			}
			launchIntentToAddPackToChooser(identifier, stickerPackName)
		} catch (e: Exception) {
			Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
			Log.e(javaClass.simpleName, "error adding sticker pack to WhatsApp", e)
		}
	}
}
