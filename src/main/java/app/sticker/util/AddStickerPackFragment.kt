package app.sticker.util

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.analytics.showRatingDialog
import com.dravevex.sticky.R
import kotlinx.coroutines.launch

abstract class AddStickerPackFragment : Fragment() {

	companion object {

		/* The pack's identifier, as a string. */
		const val EXTRA_STICKER_PACK_ID = "sticker_pack_id"
		/* The pack's authority that represents a sticker content provider. */
		const val EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority"
		/* The pack's name. */
		const val EXTRA_STICKER_PACK_NAME = "sticker_pack_name"

		const val ADD_PACK = 200

		private const val TAG = "AddStickerPackFragment"

		/**
		 * WhatsApp's answer to ADD_PACK, for this fragment and for BaseActivity. Only a cancel that
		 * carries a result Intent shows the not-added dialog; a bare cancel is ignored, and the
		 * validation error is only logged. On success, added runs.
		 */
		fun onAddPackResult(resultCode: Int, data: Intent?, fragmentManager: FragmentManager, added: () -> Unit) {
			if (resultCode == Activity.RESULT_CANCELED) {
				if (data != null) {
					val validationError = data.getStringExtra("validation_error")
					if (validationError != null) {
						Log.e(TAG, "Validation failed:$validationError")
					}
					val dialog = StickerPackNotAddedDialog()
					dialog.show(fragmentManager, "sticker_pack_not_added")
				}
			} else if (resultCode == Activity.RESULT_OK) {
				added()
			}
		}

		private fun createIntentToAddStickerPack(identifier: String, stickerPackName: String): Intent {
			val intent = Intent().apply {
				action = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
				putExtra(EXTRA_STICKER_PACK_ID, identifier)
				putExtra(EXTRA_STICKER_PACK_AUTHORITY, "com.dravevex.sticky.stickercontentprovider")
				putExtra(EXTRA_STICKER_PACK_NAME, stickerPackName)
			}
			return intent
		}

		private fun launchIntentToAddPackToChooser(context: Context, identifier: String, stickerPackName: String, startForResult: (Intent, Int) -> Unit) {
			val intent = createIntentToAddStickerPack(identifier, stickerPackName)
			try {
				// ADD_PACK routes the result back to the starter's onActivityResult, and the chooser
				// lets the user pick between apps when more than one handles the action.
				startForResult(Intent.createChooser(intent, context.getString(R.string.add_to_whatsapp)), ADD_PACK)
			} catch (e: ActivityNotFoundException) {
				Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
				Log.e(TAG, "error starting intent", e)
			}
		}

		/**
		 * Sends the pack to WhatsApp through startForResult, for this fragment and for BaseActivity.
		 * Either the consumer or the business app is enough; the prompt appears only when neither
		 * is installed.
		 */
		fun addStickerPackToWhatsApp(context: Context, identifier: String, stickerPackName: String, startForResult: (Intent, Int) -> Unit) {
			try {
				if (
					!WhatsAppHelper.isWhatsAppConsumerAppInstalled(context.packageManager) &&
					!WhatsAppHelper.isWhatsAppSmbAppInstalled(context.packageManager)
				) {
					Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
					return
				}
				launchIntentToAddPackToChooser(context, identifier, stickerPackName, startForResult)
			} catch (e: Exception) {
				Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show()
				Log.e(TAG, "error adding sticker pack to WhatsApp", e)
			}
		}
	}

	abstract suspend fun checkPack()

	abstract fun showDonationDialog()

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == ADD_PACK) {
			onAddPackResult(resultCode, data, requireActivity().supportFragmentManager) {
				/* the pack was added: re-check it, then ask for a rating and a donation */
				lifecycleScope.launch {
					// checkPack finishes before either dialog shows, and the dialogs run in order;
					// lifecycleScope cancels the chain if the fragment is destroyed first.
					checkPack()
					requireContext().showRatingDialog("User Pack")
					showDonationDialog()
				}
			}
		}
	}

	fun addStickerPackToWhatsApp(identifier: String, stickerPackName: String) =
		addStickerPackToWhatsApp(requireContext(), identifier, stickerPackName, ::startActivityForResult)

	class StickerPackNotAddedDialog : DialogFragment() {

		override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
			val builder = AlertDialog.Builder(activity!!)
			builder.setMessage(R.string.add_pack_fail_prompt_update_whatsapp)
			builder.setCancelable(true)
			builder.setPositiveButton(android.R.string.ok) { _, _ -> dismiss() }
			builder.setNegativeButton(R.string.add_pack_fail_prompt_update_play_link) { _, _ -> launchWhatsAppPlayStorePage() }
			return builder.create()
		}

		private fun launchWhatsAppPlayStorePage() {
			if (activity != null) {
				val isWhatsappInstalled =
					WhatsAppHelper.isPackageInstalled("com.whatsapp", activity!!.packageManager)
				val isWabInstalled =
					WhatsAppHelper.isPackageInstalled("com.whatsapp.w4b", activity!!.packageManager)
				// With both apps installed, the developer page is opened so either can be updated;
				// with neither, nothing is opened.
				val appPackageName: String = if (isWhatsappInstalled && isWabInstalled) {
					"https://play.google.com/store/apps/developer?id=WhatsApp+Inc."
				} else if (isWhatsappInstalled) {
					"http://play.google.com/store/apps/details?id=" + "com.whatsapp"
				} else if (isWabInstalled) {
					"http://play.google.com/store/apps/details?id=" + "com.whatsapp.w4b"
				} else {
					return
				}
				launchPlayStoreWithUri(appPackageName)
			}
		}

		private fun launchPlayStoreWithUri(appPackageName: String) {
			val appStoreIntent = Intent(Intent.ACTION_VIEW).apply {
				data = Uri.parse(appPackageName)
				// Pinning the Play Store package makes a missing store throw
				// ActivityNotFoundException instead of the link opening elsewhere.
				setPackage("com.android.vending")
			}
			try {
				startActivity(appStoreIntent)
			} catch (anfe: ActivityNotFoundException) {
				Log.e(this::class.java.simpleName, "error starting intent", anfe)
				Toast.makeText(activity, R.string.cannot_find_play_store, Toast.LENGTH_LONG).show()
			}
		}

	}

}
