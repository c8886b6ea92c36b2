package app.sticker.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

/**
 * Asks the package manager whether WhatsApp (consumer or business) is installed, and WhatsApp's
 * whitelist provider whether a pack of this app's provider was already added.
 */
object WhatsAppHelper {

	private const val CONSUMER_PACKAGE = "com.whatsapp"
	private const val SMB_PACKAGE = "com.whatsapp.w4b"
	private const val STICKER_AUTHORITY = "com.dravevex.sticky.stickercontentprovider"

	fun hasWhatsAppInstalled(context: Context): Boolean =
		isWhatsAppConsumerAppInstalled(context.packageManager) || isWhatsAppSmbAppInstalled(context.packageManager)

	/**
	 * True only when every installed WhatsApp app reports the pack as added.
	 */
	fun isWhitelisted(context: Context, identifier: String): Boolean {
		val consumer = isWhatsAppConsumerAppInstalled(context.packageManager)
		val smb = isWhatsAppSmbAppInstalled(context.packageManager)
		if (!consumer && !smb) return false
		return (!consumer || isWhitelistedIn(context, identifier, CONSUMER_PACKAGE)) &&
			(!smb || isWhitelistedIn(context, identifier, SMB_PACKAGE))
	}

	private fun isWhitelistedIn(context: Context, identifier: String, whatsAppPackage: String): Boolean {
		val uri = Uri.Builder().scheme("content")
			.authority("$whatsAppPackage.provider.sticker_whitelist_check")
			.appendPath("is_whitelisted")
			.appendQueryParameter("authority", STICKER_AUTHORITY)
			.appendQueryParameter("identifier", identifier)
			.build()
		return try {
			context.contentResolver.query(uri, null, null, null, null)?.use {
				it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow("result")) == 1
			} ?: false
		} catch (e: Exception) {
			Log.e(WhatsAppHelper::class.java.simpleName, e.toString())
			false
		}
	}

	fun isWhatsAppConsumerAppInstalled(packageManager: PackageManager): Boolean =
		isPackageInstalled(CONSUMER_PACKAGE, packageManager)

	fun isWhatsAppSmbAppInstalled(packageManager: PackageManager): Boolean =
		isPackageInstalled(SMB_PACKAGE, packageManager)

	fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean =
		try {
			packageManager.getApplicationInfo(packageName, 0).enabled
		} catch (e: PackageManager.NameNotFoundException) {
			false
		}
}
