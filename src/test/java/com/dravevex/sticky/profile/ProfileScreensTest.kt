/*
 * Drives the profile, user pack and save-to-pack fragments inside MainActivity against a
 * BackendServer shared by the class. Each change is checked both on screen and on the server
 * through plain HTTP requests. host opens MainActivity and waits until the current user's profile
 * exists locally and on the server. open and the two fromEditor helpers then replace the main
 * container the way the editor does, clearing the back stack and putting ProfileFragment
 * underneath. Sync is asynchronous, so nearly every server check goes through waitFor, which
 * advances the main looper's clock 50 ms per pass. Images are generated as solid-colour WebP and
 * compared as byte lists.
 */
package com.dravevex.sticky.profile

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.analytics.FragmentTransactions
import app.analytics.StickerFiles
import app.analytics.getFirebaseUser
import app.analytics.getLocalProfileImage
import app.analytics.hasUserProfile
import app.api.model.PackApi
import app.api.model.StickerApi
import app.profile.fragment.ProfileFragment
import app.profile.fragment.SaveToPackFragment
import app.profile.fragment.UserPackFragment
import app.profile.viewmodel.UserApiViewModel
import app.sticker.userpack.UserPackApiModel
import app.ui.adapter.PackAdapter
import com.dravevex.sticky.AppHost
import com.dravevex.sticky.R
import com.dravevex.sticky.main.view.MainActivity
import com.dravevex.sticky.pack.view.PackActivity
import com.dravevex.sticky.profile.view.ProfileActivity
import com.dravevex.sticky.stub.server.BackendServer
import com.dravevex.sticky.util.StickyApplication
import com.google.gson.JsonObject
import editor.fragment.EditorFragment
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The profile screens as the app reaches them: each fragment is added to MainActivity's container the
 * way the editor adds it (the editor's own screen is left out: its result, the finished sticker, is
 * handed over as EditorFragment does). Sync goes through the real WorkManager to the backend stand-in.
 * The app's statics (StickerFiles, the profile helpers, WorkManager) keep the first test's
 * application, so every test makes what it needs, and the one whose file lies in the current
 * application's files dir runs first.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(qualifiers = "w400dp-h1200dp")
class ProfileScreensTest {

    companion object {
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = AppHost.startBackend()
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = server.stop()
    }

    /**
     * Typed as StickyApplication, the application the test runner creates.
     */
    private val app = ApplicationProvider.getApplicationContext<StickyApplication>()
    /**
     * Evaluated on first use, after boot; runBlocking waits for the suspending user lookup, and !!
     * fails the test if there is no user.
     */
    private val uid by lazy { runBlocking { getFirebaseUser()!!.uid } }

    @Before
    fun online() {
        AppHost.boot(app)
        // StickerFiles and FileProvider keep the first application they see: the same one for all.
        StickerFiles.getFilesPath()
    }

    /** Runs first (the name sorts first): the picture file lies in this application's files dir. */
    @Test
    fun editorPictureAndNewUsernameReachMyProfile() {
        // Opens MainActivity and waits until the profile exists on the server.
        val activity = host()
        val picture = image(Color.GREEN)
        // The fragment receives the editor's picture as its argument.
        open(activity, ProfileFragment.newInstance(picture))
        // Downloads the URL from the server's profileImage field; a missing field or a failed read
        // gives null, which does not match, so the poll goes on.
        waitFor("picture on the backend") { get("users/$uid")?.get("profileImage")?.asString?.let { read(it) }.contentEquals(picture) }
        // The picture is also kept locally, byte for byte.
        assertArrayEquals(picture, getLocalProfileImage()!!.readBytes())

        // The options button opens the username dialog.
        find<View>(activity, R.id.profile_option_btn).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_username_value).setText("Bea")
        dialog.findViewById<View>(R.id.dialog_ok_btn).performClick()
        idle()
        // The screen updates once the looper has run; the server copy is awaited on the next line.
        assertEquals("Bea", find<TextView>(activity, R.id.profile_name).text.toString())
        waitFor("name on the backend") { get("users/$uid")?.get("name")?.asString == "Bea" }
    }

    @Test
    fun packCreatedFromMyProfileGetsTwoStickersAndIsListed() {
        val activity = host()
        open(activity, ProfileFragment.newInstance(null))
        // Position 0 of the created-pack grid opens a new UserPackFragment.
        click(activity, R.id.profile_created_pack_grid, 0)
        assertTrue(current(activity) is UserPackFragment)
        // The model the fragment keeps in its static field; the test follows the same object.
        val pack = UserPackFragment.userPackModel!!
        // Position 0 of the sticker grid opens the editor.
        click(activity, R.id.new_pack_stickers_grid, 0)
        assertTrue(current(activity) is EditorFragment)
        val images = listOf(image(Color.RED), image(Color.BLUE))
        images.forEach { fromEditor(activity, pack, it) }

        // Both images appear in the order they were saved.
        waitFor("two stickers on the backend") { backendImages(pack.pack.packId) == images.map { it.toList() } }
        find<View>(activity, R.id.new_pack_back_btn).performClick()
        idle()
        // Back returns to ProfileFragment because fromEditor placed it underneath.
        assertTrue(current(activity) is ProfileFragment)
        val grid = find<RecyclerView>(activity, R.id.profile_created_pack_grid)
        // The pack may be listed only after sync, hence the poll.
        waitFor("pack listed") { (grid.adapter as PackAdapter).packs.any { it.pack.packId == pack.pack.packId } }
    }

    @Test
    fun stickerIsEditedDeletedAndMadeTheCover() {
        val activity = host()
        val (red, blue, green) = listOf(Color.RED, Color.BLUE, Color.GREEN).map { image(it) }
        // A pack with the red and then the blue sticker.
        val pack = newPack(activity, red, blue)
        val (first, second) = pack.stickers

        // Position 0 of this grid opened the editor in the previous test, so stickers start at 1:
        // position 1 is first, position 2 is second.
        click(activity, R.id.new_pack_stickers_grid, 1)
        option(R.id.dialog_edit_btn)
        assertTrue(current(activity) is EditorFragment)
        // Passing first marks this result as an edit of that sticker, not a new one.
        fromEditor(activity, pack, green, first)
        // The edit replaces red with green in place, so the order stays green, blue.
        waitFor("edit on the backend") { backendImages(pack.pack.packId) == listOf(green.toList(), blue.toList()) }
        // The local list keeps the same two objects in the same order.
        assertEquals(listOf(first, second), pack.stickers)

        click(activity, R.id.new_pack_stickers_grid, 2)
        option(R.id.dialog_set_cover_btn)
        // Reads the file at the pack's coverFileURL and compares it with blue, the sticker at
        // position 2.
        waitFor("cover on the backend") { get("packs/${pack.pack.packId}")!!["coverFileURL"].asString.let { read(it) }.contentEquals(blue) }

        click(activity, R.id.new_pack_stickers_grid, 1)
        option(R.id.dialog_delete_btn)
        // Deleting first removes it locally at once; the server follows asynchronously.
        assertEquals(listOf(second), pack.stickers)
        waitFor("delete on the backend") { backendImages(pack.pack.packId) == listOf(blue.toList()) }
    }

    @Test
    fun nameAndPrivacyReachTheBackendAndThePackIsDeleted() {
        val activity = host()
        val pack = newPack(activity, image(Color.RED))
        val id = pack.pack.packId
        waitFor("pack on the backend") { get("packs/$id") != null }

        val name = find<EditText>(activity, R.id.new_pack_name_value)
        // The name is typed with focus on it, then focus moves to the description; the save is
        // expected from that focus change.
        name.requestFocus()
        name.setText("Cats")
        find<EditText>(activity, R.id.new_pack_desc_value).requestFocus()
        idle()
        waitFor("name on the backend") { get("packs/$id")!!["name"].asString == "Cats" }

        // Toggling the switch turns userStatus to "private".
        find<View>(activity, R.id.new_pack_privacy_switch).performClick()
        idle()
        waitFor("private on the backend") { get("packs/$id")!!["userStatus"].asString == "private" }

        find<View>(activity, R.id.new_pack_delete_btn).performClick()
        idle()
        // The delete button opens a confirmation, which OK accepts.
        option(R.id.dialog_ok_btn)
        // get returns null once the server no longer answers 200 with a body.
        waitFor("pack gone from the backend") { get("packs/$id") == null }
        // The pack is also gone from the packs the app keeps locally.
        assertTrue(myPacks().none { it.pack.packId == id })
    }

    @Test
    fun finishedStickerIsSavedIntoAChosenPack() {
        val activity = host()
        val red = image(Color.RED)
        val pack = newPack(activity, red)
        // Waits until the first sticker is on the server, so the blue one is added after it.
        waitFor("pack on the backend") { backendImages(pack.pack.packId).size == 1 }

        val blue = image(Color.BLUE)
        fromEditor(activity, SaveToPackFragment.newInstance(blue))
        val grid = find<RecyclerView>(activity, R.id.save_to_pack_grid)
        // Two items: position 0 creates a new pack (as newPack used it) and position 1 is the pack
        // just made.
        waitFor("my packs") { grid.adapter!!.itemCount == 2 }
        click(activity, R.id.save_to_pack_grid, 1)
        assertTrue(current(activity) is UserPackFragment)
        // Blue is appended after red.
        waitFor("sticker in the chosen pack") { backendImages(pack.pack.packId) == listOf(red.toList(), blue.toList()) }
    }

    @Test
    fun smallPackGoesToWhatsAppPaddedWithFakeStickersAndBigOnesAskFirst() {
        val activity = host()
        val pack = newPack(activity, image(Color.RED))
        val info = PackageInfo().apply { packageName = "com.whatsapp" }
        // A bare package record is enough for this share.
        shadowOf(app.packageManager).installPackage(info)

        waitFor("share button") { find<View>(activity, R.id.new_pack_share_btn).isShown }
        find<View>(activity, R.id.new_pack_share_btn).performClick()
        // Waits for the chooser and unwraps the WhatsApp intent.
        val add = waitForChooser(activity)
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.action)
        assertEquals(pack.pack.packId, add.getStringExtra("sticker_pack_id"))
        val json = JsonParser.parseString(File(StickerFiles.getFilesPath(), "stickers_asset/contents.json").readText()).asJsonObject
        val shared = json.getAsJsonArray("sticker_packs").single().asJsonObject
        // The one real sticker goes out as three; the pack's own list still holds 1.
        assertEquals(3, shared.getAsJsonArray("stickers").size())
        assertEquals(1, pack.stickers.size)

        // The pack as my packs hands it over once it holds 31 stickers.
        repeat(30) { pack.stickers.add(StickerApi(uid = "more$it", packUid = pack.pack.packId).also { s -> StickerFiles.getStickerFile(s).writeBytes(image(Color.BLUE)) }) }
        // Reopens the fragment on the 31-sticker pack with no new image, so nothing is added.
        fromEditor(activity, UserPackFragment.newInstance(pack, null))
        waitFor("share button") { find<View>(activity, R.id.new_pack_share_btn).isShown }
        find<View>(activity, R.id.new_pack_share_btn).performClick()
        idle()
        val limit = ShadowDialog.getLatestDialog()
        // Sharing 31 stickers asks first, with the sticker limit message.
        assertEquals(app.getString(R.string.dialog_sticker_limit_message), limit.findViewById<TextView>(R.id.dialog_message).text.toString())
        limit.findViewById<View>(R.id.dialog_ok_btn).performClick()
        // Accepting the dialog still sends the pack to WhatsApp.
        assertEquals(pack.pack.packId, waitForChooser(activity).getStringExtra("sticker_pack_id"))
    }

    @Test
    fun stickerImageThatFailedToDownloadIsFetchedWhenThePackOpensAgain() {
        val activity = host()
        // The URL points at a file the server does not have yet.
        val sticker = StickerApi(uid = "late1", packUid = "late", fileURL = server.url() + "files/late/late1.webp")
        // A pack built only locally, around that one sticker.
        val pack = UserPackApiModel(PackApi(packId = "late"), mutableListOf(sticker))
        fromEditor(activity, UserPackFragment.newInstance(pack, null))
        // Not on the server yet: the download is over when the cover row (there is no cover) hides.
        waitFor("the download tried") { find<View>(activity, R.id.new_pack_cover_item).visibility == View.GONE }
        // Puts the file on the server, then reopens the pack, which fetches it this time.
        server.putFile("late/late1.webp", image(Color.RED))
        fromEditor(activity, UserPackFragment.newInstance(pack, null))
        // A non-empty local file means the second open downloaded it.
        waitFor("the sticker's image") { StickerFiles.getStickerFile(sticker).length() > 0 }
    }

    @Test
    fun publicProfileListsThatUsersPublicPacksAndOpensOne() {
        // Creates that user's profile on the server.
        post("users", """{"authId": "zoe", "name": "Zoe"}""")
        // Of the three packs only one belongs to that user and is public, so the grid expects one
        // item.
        server.seed("""{"packs": [{"uid": "zoe-cats", "name": "Cats", "authId": "zoe"},
            {"uid": "zoe-secret", "name": "Secret", "authId": "zoe", "userStatus": "private"},
            {"uid": "max-dogs", "name": "Dogs", "authId": "max"}]}""")
        // Opened as from search, with the user's auth id.
        val intent = Intent(app, ProfileActivity::class.java).putExtra("auth_id", "zoe").putExtra("from", "search")
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.profile_pack_grid)
        waitFor("public packs") { grid.adapter?.itemCount == 1 }
        assertEquals("Zoe", activity.findViewById<TextView>(R.id.profile_name).text.toString())

        // ProfileActivity is not MainActivity, so the grid is searched from the window's decor
        // view.
        click(activity.window.decorView, R.id.profile_pack_grid, 0)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PackActivity::class.java.name, opened.component!!.className)
        // The clicked pack is handed to PackActivity as its parcelable extra.
        assertEquals("zoe-cats", opened.getParcelableExtra<PackApi>("pack")!!.packId)
    }

    // region helpers

    /** MainActivity as the launcher starts it, once the user's profile is on the backend. */
    private fun host(): MainActivity {
        val activity = AppHost.open(app, Intent(app, MainActivity::class.java)) as MainActivity
        // Waits for both the local profile and the server's user record for this uid.
        waitFor("profile on the backend") { hasUserProfile() && get("users/$uid") != null }
        return activity
    }

    /** Shows [fragment] over the current screen, as the editor's goProfile/goUserPack/goSave do. */
    private fun open(activity: MainActivity, fragment: Fragment) {
        // Added to the back stack so back returns to the screen underneath; the idle after it runs
        // the commit.
        FragmentTransactions.transactionAnimatedFromLeft(activity.supportFragmentManager)
            .addToBackStack(null).replace(R.id.main_fragment_container, fragment).commit()
        idle()
    }

    /** Leaves the editor for [screen] as EditorFragment does: my profile under it, the stack cleared before. */
    private fun fromEditor(activity: MainActivity, screen: Fragment) {
        // The stack is cleared first, so each screen opened from the editor sits on a single
        // ProfileFragment.
        FragmentTransactions.clearStack(activity.supportFragmentManager)
        open(activity, ProfileFragment.newInstance(null))
        open(activity, screen)
    }

    /** What the editor does with a finished sticker for [pack] (or with an edit of [sticker]). */
    private fun fromEditor(activity: MainActivity, pack: UserPackApiModel, webp: ByteArray, sticker: StickerApi? = null) {
        // Size before the save: a new sticker must add one, an edit must keep the count.
        val before = pack.stickers.size
        fromEditor(activity, UserPackFragment.newInstance(pack, webp, sticker))
        // Also waits until the last sticker's file exists on disk.
        waitFor("sticker saved") { pack.stickers.size == before + (if (sticker == null) 1 else 0) && StickerFiles.getStickerFile(pack.stickers.last()).exists() }
    }

    /** A new pack from "save to pack", with the stickers the editor finished. */
    private fun newPack(activity: MainActivity, vararg webp: ByteArray): UserPackApiModel {
        // The first image goes through save-to-pack, and position 0 creates the pack.
        fromEditor(activity, SaveToPackFragment.newInstance(webp.first()))
        click(activity, R.id.save_to_pack_grid, 0)
        val pack = UserPackFragment.userPackModel!!
        // The new pack model fills asynchronously; once its first sticker lands, the remaining
        // images are saved one by one.
        waitFor("first sticker") { pack.stickers.size == 1 }
        webp.drop(1).forEach { fromEditor(activity, pack, it) }
        return pack
    }

    /** My packs as the app observes them in Room. */
    private fun myPacks(): List<UserPackApiModel> {
        // A fresh view model whose observer is never removed; the first value delivered is
        // returned.
        val live = UserApiViewModel(app).userPacks
        var packs: List<UserPackApiModel>? = null
        live.observeForever { packs = it }
        waitFor("my packs") { packs != null }
        return packs!!
    }

    /**
     * The fragment currently in MainActivity's main container, or null if there is none.
     */
    private fun current(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)

    /**
     * Searches only the current fragment's view, so ids in fragments underneath are not found.
     */
    private fun <T : View> find(activity: MainActivity, id: Int) = current(activity)!!.requireView().findViewById<T>(id)

    private fun click(activity: MainActivity, grid: Int, position: Int) = click(current(activity)!!.requireView(), grid, position)

    private fun click(root: View, grid: Int, position: Int) {
        val view = root.findViewById<RecyclerView>(grid)
        // Waits until a view holder is bound at that adapter position before clicking it.
        waitFor("item $position") { view.findViewHolderForAdapterPosition(position) != null }
        view.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun option(button: Int) {
        // Acts on the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        idle()
    }

    /** The chooser that asks WhatsApp to add a pack. */
    private fun waitForChooser(activity: MainActivity): Intent {
        var started: Intent? = null
        // Each poll takes the next started intent off the queue; intents that are not choosers are
        // dropped.
        waitFor("chooser started") { started = shadowOf(activity).nextStartedActivity; started?.action == Intent.ACTION_CHOOSER }
        return started!!.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    private fun image(color: Int): ByteArray {
        // A solid 512x512 bitmap, so each colour gives distinct bytes.
        val bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // Compressed as WebP at quality 90, the format the tests hand over as a finished sticker.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.WEBP, 90, it) }.toByteArray()
    }

    /** The pack's sticker images on the backend, in pack order. */
    private fun backendImages(packId: String): List<List<Byte>?> =
        get("packs/$packId/stickers")?.getAsJsonArray("stickers").orEmpty().map { read(it.asJsonObject["fileURL"].asString)?.toList() }

    /**
     * A missing array counts as empty, so a missing pack gives an empty list.
     */
    private fun com.google.gson.JsonArray?.orEmpty() = this?.toList() ?: emptyList()

    /**
     * Null on any failure, such as a missing file or an error response.
     */
    private fun read(url: String): ByteArray? = runCatching { URL(url).readBytes() }.getOrNull()

    /** The body of the backend's answer to GET [path], or null when it has none. */
    private fun get(path: String): JsonObject? {
        val connection = URL(server.url() + path).openConnection() as HttpURLConnection
        // Any status other than 200 counts as nothing there.
        if (connection.responseCode != 200) return null
        // Also null when the answer has no body or the body is not an object.
        return JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["body"]?.takeIf { it.isJsonObject }?.asJsonObject
    }

    private fun post(path: String, json: String) {
        val connection = URL(server.url() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(json.toByteArray()) }
        // Any status other than 200 fails the test.
        assertEquals(200, connection.responseCode)
    }

    /**
     * Unlike idle(), this also moves the looper's clock 50 ms, so delayed posts, layouts and
     * animations can run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Idles the main looper (and lets its clock run for layouts and animations) until [done] holds. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Times out after 30 seconds with the name of the awaited step.
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            idle()
            Thread.sleep(20)
        }
    }

    // endregion
}
