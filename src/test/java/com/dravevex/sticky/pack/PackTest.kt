/*
 * Opens PackActivity for packs seeded into a BackendServer started once for the class, and checks
 * the screen, the files written under stickers_asset, the intent sent to WhatsApp and what the
 * sticker content provider returns. Each test boots the host with AppHost first. Packs are fetched
 * from the server as JSON and turned into the PackApi extra the activity is started with.
 * WhatsApp's presence is faked by installing a package record, and its "pack added" answer by
 * registering WhitelistCheck under WhatsApp's authority. Background work is awaited by waitUntil,
 * which idles the main looper between polls.
 */
package com.dravevex.sticky.pack

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.analytics.setProfile
import app.api.model.PackApi
import app.api.request.ProfileModel
import app.resources.ids.ResourceIds
import com.dravevex.sticky.AppHost
import com.dravevex.sticky.R
import com.dravevex.sticky.pack.view.PackActivity
import com.dravevex.sticky.profile.view.ProfileActivity
import com.dravevex.sticky.stub.server.BackendServer
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.net.URL
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The pack screen, its export to WhatsApp and the provider WhatsApp reads, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PackTest {

    /**
     * The server lives for the whole class, and seed adds to what is there: the retry test gives
     * the class's "empty" pack a sticker, and the late test adds a pack.
     */
    companion object {
        private const val PROVIDER = "content://com.dravevex.sticky.stickercontentprovider/"
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = AppHost.startBackend()
            // cats has 1500 downloads, shown as "1.5k" and expected to become 1501 once WhatsApp
            // adds the pack; empty has no stickers.
            server.seed(
                """{"packs": [{"uid": "cats", "name": "Cats", "userName": "Ann", "authId": "ann", "downloads": 1500},
                              {"uid": "empty", "name": "Empty", "userName": "Bob", "authId": "bob"}],
                    "stickers": [{"uid": "s1", "packUid": "cats"}, {"uid": "s2", "packUid": "cats"},
                                 {"uid": "s3", "packUid": "cats"}]}"""
            )
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /** WhatsApp's answer to "was this pack added?": yes for the pack of this app's provider named "cats". */
    class WhitelistCheck : ContentProvider() {
        /**
         * Returning true marks the provider as loaded, so queries reach it.
         */
        override fun onCreate() = true
        /**
         * Answers with a single-column, single-row cursor: 1 only when both the authority and the
         * identifier match, 0 for anything else.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val added = uri.getQueryParameter("authority") == "com.dravevex.sticky.stickercontentprovider" &&
                uri.getQueryParameter("identifier") == "cats"
            return MatrixCursor(arrayOf("result")).apply { addRow(arrayOf(if (added) 1 else 0)) }
        }
        /**
         * Only query is used; the other operations return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * The device's part: the manifest's providers created at start (StickerContentProvider makes
     * files/stickers_asset then), a validated network.
     */
    @Before
    fun boot() = AppHost.boot(ApplicationProvider.getApplicationContext())

    /**
     * The server wraps each answer in a "body" object, which this unwraps.
     */
    private fun backendPack(id: String): com.google.gson.JsonObject =
        JsonParser.parseString(URL(server.url() + "packs/" + id).readText()).asJsonObject["body"].asJsonObject

    /**
     * Gson maps the server's JSON onto PackApi, the shape the activity receives as its extra.
     */
    private fun packApi(id: String): PackApi = Gson().fromJson(backendPack(id), PackApi::class.java)

    /**
     * Times out after 30 seconds; the main looper is idled between checks so posted UI work runs.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * setup() takes the activity through create, start and resume before returning it.
     */
    private fun open(id: String): PackActivity {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(app, PackActivity::class.java).putExtra("pack", packApi(id))
        return Robolectric.buildActivity(PackActivity::class.java, intent).setup().get()
    }

    private fun PackActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Loading counts as finished once the progress view is no longer visible.
     */
    private fun PackActivity.loaded() = !findViewById<View>(R.id.pack_progress).isVisible

    private fun installWhatsApp() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // An enabled application record lets package manager lookups for "com.whatsapp" succeed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.whatsapp"
            applicationInfo = ApplicationInfo().apply { packageName = "com.whatsapp"; enabled = true }
        })
    }

    @Test
    fun packShowsItsStickersAndIsAddedToWhatsAppThroughTheProvider() {
        // Installed before the activity opens, so the check made on open finds WhatsApp.
        installWhatsApp()
        val activity = open("cats")
        val stickers = activity.findViewById<RecyclerView>(R.id.pack_stickers_recyclerView)
        // The seed gives cats three stickers.
        waitUntil("the stickers") { activity.loaded() && stickers.adapter?.itemCount == 3 }
        assertEquals("Cats", activity.text(R.id.pack_name))
        assertEquals("Ann", activity.text(R.id.pack_author))
        assertEquals("1.5k", activity.text(R.id.counter_text))
        assertEquals(activity.getString(R.string.save_to_whatsapp), activity.text(R.id.pack_share_btn_text))

        activity.findViewById<View>(R.id.pack_info).performClick()
        // nextStartedActivityForResult removes the intent it returns, so the share below starts
        // from an empty queue.
        val profile = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(ProfileActivity::class.java.name, profile.component?.className)
        assertEquals("ann", profile.getStringExtra("auth_id"))
        assertEquals("pack", profile.getStringExtra("from"))

        activity.findViewById<View>(R.id.pack_share_btn).performClick()
        // peek does not remove the intent, so the next line can still take it.
        waitUntil("the intent to WhatsApp") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(200, started.requestCode)
        // The WhatsApp intent travels wrapped inside EXTRA_INTENT.
        val enable = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.action)
        assertEquals("cats", enable.getStringExtra("sticker_pack_id"))
        assertEquals("com.dravevex.sticky.stickercontentprovider", enable.getStringExtra("sticker_pack_authority"))
        assertEquals("Cats", enable.getStringExtra("sticker_pack_name"))

        val assets = File(activity.filesDir, "stickers_asset")
        // Sharing wrote the pack into contents.json, then the cover as <id>.png and each sticker
        // as <uid>.webp.
        assertTrue(File(assets, "contents.json").readText().contains("\"identifier\":\"cats\""))
        for (name in listOf("cats.png", "s1.webp", "s2.webp", "s3.webp"))
            assertTrue(name, File(assets, "cats/$name").length() > 0)

        // WhatsApp reads the pack back through the provider.
        val resolver = activity.contentResolver
        // A single row, because cats is the only pack shared so far.
        resolver.query(Uri.parse(PROVIDER + "metadata"), null, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("cats", it.getString(it.getColumnIndexOrThrow("sticker_pack_identifier")))
            assertEquals("Cats", it.getString(it.getColumnIndexOrThrow("sticker_pack_name")))
            assertEquals("Ann", it.getString(it.getColumnIndexOrThrow("sticker_pack_publisher")))
            assertEquals("cats.png", it.getString(it.getColumnIndexOrThrow("sticker_pack_icon")))
        }
        resolver.query(Uri.parse(PROVIDER + "stickers/cats"), null, null, null, null)!!.use {
            // Reads column 0 of each row until moveToNext returns false.
            val names = generateSequence { if (it.moveToNext()) it.getString(0) else null }.toList()
            assertEquals(listOf("s1.webp", "s2.webp", "s3.webp"), names)
        }
        resolver.openInputStream(Uri.parse(PROVIDER + "stickers_asset/cats/s2.webp"))!!.use {
            // The provider serves exactly the bytes stored on disk.
            assertArrayEquals(File(assets, "cats/s2.webp").readBytes(), it.readBytes())
        }

        // WhatsApp added it: the download is recorded on the backend (with the profile the app
        // makes at start) and the button says so.
        setProfile(ProfileModel(authId = "me"))
        // Registered before the result arrives, so the app's check after RESULT_OK finds cats
        // added.
        Robolectric.setupContentProvider(WhitelistCheck::class.java, "com.whatsapp.provider.sticker_whitelist_check")
        // Delivers RESULT_OK for the intent taken above, as WhatsApp would on return.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        // Polls the server until the downloads count goes from 1500 to 1501.
        waitUntil("the download recorded") { backendPack("cats")["downloads"].asInt == 1501 }
        assertEquals(activity.getString(R.string.already_saved_whatsapp), activity.text(R.id.pack_share_btn_text))
        // Then the rating prompt, then the donation dialog.
        shadowOf(Looper.getMainLooper()).idle()
        val shown = ShadowDialog.getShownDialogs()
        val rating = shown.indexOfFirst { it.findViewById<View>(ResourceIds.ratingBar) != null }
        val donation = activity.supportFragmentManager.findFragmentByTag("donationDialog") as DialogFragment
        // Both are in the shown list, and the donation dialog's index is higher than the rating
        // prompt's, so it was shown after it.
        assertTrue(rating >= 0 && shown.indexOf(donation.dialog) > rating)
    }

    /** Opens the pack and shares it, which downloads its cover and stickers into stickers_asset/<id>. */
    private fun openAndShare(id: String): File {
        // Waits for a non-null adapter, not a sticker count, because the late pack's images may be
        // missing.
        val activity = open(id)
        waitUntil("the pack") { activity.loaded() && activity.findViewById<RecyclerView>(R.id.pack_stickers_recyclerView).adapter != null }
        activity.findViewById<View>(R.id.pack_share_btn).performClick()
        // This poll takes the started intent off the queue.
        waitUntil("the intent to WhatsApp") { shadowOf(activity).nextStartedActivityForResult != null }
        return File(activity.filesDir, "stickers_asset/$id")
    }

    @Test
    fun imagesThatFailedToDownloadAreFetchedOnTheNextOpen() {
        installWhatsApp()
        // Image URLs on the same server, under files/late/.
        val files = server.url() + "files/late/"
        server.seed(
            """{"packs": [{"uid": "late", "name": "Late", "userName": "Cy", "coverFileURL": "${files}cover.png"}],
                "stickers": [{"uid": "l1", "packUid": "late", "fileURL": "${files}l1.png"}]}"""
        )
        // Not on the server yet: nothing is kept.
        var dir = openAndShare("late")
        // First share: neither file exists on the server yet, and neither the cover nor the
        // sticker is kept.
        assertFalse(File(dir, "late.png").exists() || File(dir, "l1.webp").exists())
        // The cats cover provides real PNG bytes for both files.
        val png = URL(packApi("cats").coverFileURL).readBytes()
        server.putFile("late/cover.png", png)
        server.putFile("late/l1.png", png)
        dir = openAndShare("late")
        // Reopening fetches both images that failed the first time.
        assertTrue(File(dir, "late.png").length() > 0 && File(dir, "l1.webp").length() > 0)
    }

    @Test
    fun withoutWhatsAppTheShareButtonHidesAndTheErrorShows() {
        // No WhatsApp package record is installed in this test.
        val activity = open("cats")
        // Waits until loading has finished and the share button is hidden.
        waitUntil("the pack checked") { activity.loaded() && !activity.findViewById<View>(R.id.pack_share_btn).isVisible }
        assertEquals(
            activity.getString(R.string.whatsapp_error),
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
        )
    }

    @Test
    fun aPackWithNoStickersOffersARetryThatShowsThemOnceThereAreSome() {
        // The seeded pack "empty" has no stickers.
        val activity = open("empty")
        waitUntil("the retry dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.dialog_no_stickers_message), dialog.findViewById<TextView>(R.id.dialog_message).text.toString())
        // The sticker is seeded before OK is pressed, so the retry finds one.
        server.seed("""{"stickers": [{"uid": "e1", "packUid": "empty"}]}""")
        dialog.findViewById<View>(R.id.dialog_ok_btn).performClick()
        val stickers = activity.findViewById<RecyclerView>(R.id.pack_stickers_recyclerView)
        waitUntil("the sticker") { stickers.adapter?.itemCount == 1 }
        // The retry dismisses the dialog once the sticker shows.
        assertFalse(dialog.isShowing)
    }
}
