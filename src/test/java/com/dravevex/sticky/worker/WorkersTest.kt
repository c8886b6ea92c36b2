/*
 * Drives the app's startup, upload, delete and recovery jobs end to end under Robolectric, against
 * one local backend server started for the whole class. Each test calls an app entry point inside
 * runWork, which counts the WorkInfos listed under a unique work name before the call and then
 * idles the main looper until that many more have finished, failing unless every listed entry
 * succeeded. Results are then checked in three places: the backend's JSON over HTTP through get
 * and status, Room through the LiveData the view model exposes, and the files reached through
 * StickerFiles.
 */
package com.dravevex.sticky.worker

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.analytics.StickerFiles
import app.analytics.addRecoverWork
import app.analytics.getFirebaseUser
import app.analytics.getProfile
import app.analytics.hasUserProfile
import app.analytics.setLocalProfileImage
import app.analytics.setProfile
import app.analytics.setProfileName
import app.analytics.workerRequest
import app.api.model.PackApi
import app.api.model.StickerApi
import app.api.request.ProfileModel
import app.pack.repo.PackLiveRepository
import app.profile.viewmodel.UserApiViewModel
import app.startup.AppStartupViewModel
import app.sticker.userpack.UserPackApiModel
import com.dravevex.sticky.api.worker.RecoverUserWorker
import com.dravevex.sticky.profile.database.room.UserApiDatabase
import com.dravevex.sticky.profile.database.room.UserDatabase
import com.dravevex.sticky.AppHost
import com.dravevex.sticky.stub.server.BackendServer
import com.dravevex.sticky.util.StickyApplication
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Each job is started by the call the app makes and runs through the real WorkManager, which the
 * app starts from StickyApplication. The app's statics keep the first test's application, so every
 * test sets up what it needs (ensureProfile) and reads files through StickerFiles.
 */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {

    companion object {
        /**
         * Shared by every test of the class; being lateinit, any use before startBackend has run
         * throws.
         */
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

    private val app = ApplicationProvider.getApplicationContext<StickyApplication>()
    /**
     * Lazy, so it resolves on first use inside a test body, after online has booted the app; the
     * !! fails the test if no user is signed in by then.
     */
    private val uid by lazy { runBlocking { getFirebaseUser()!!.uid } }

    @Before
    fun online() {
        // The device's network is up and validated: the app's requests all wait for CONNECTED.
        AppHost.boot(app)
        // This is the name startup sends, which the first test reads back from users/<uid>.
        setProfileName("Ana")
    }

    @Test
    fun startupCreatesTheProfileMovesLegacyPacksAndPrunesInactiveOnes() {
        // Three known bytes, so the migrated sticker's upload can be compared byte for byte with
        // what the backend serves at its fileURL.
        val waFile = File(app.cacheDir, "wa.webp").apply { writeBytes(byteArrayOf(7, 7, 7)) }
        onIo {
            // Legacy rows are written straight through the open helper, bypassing the DAOs, on the
            // IO dispatcher.
            UserDatabase.getInstance(app).openHelper.writableDatabase.apply {
                insert("packs", SQLiteDatabase.CONFLICT_REPLACE, oldPack())
                insert("stickers", SQLiteDatabase.CONFLICT_REPLACE, oldSticker(waFile.path))
            }
        }
        // A pack the backend reports inactive for this user is still kept locally.
        server.seed("""{"packs": [{"uid": "stale", "authId": "$uid", "active": false}]}""")
        // Room holds stale before startup, so its absence afterwards shows that startup removed
        // it.
        runBlocking { PackLiveRepository(UserApiDatabase.getInstance(app).userPackDAO()).insert(PackApi(packId = "stale")) }

        // Waits for three more finished requests under Sticky, the number initUser is expected to
        // enqueue here.
        runWork(added = 3) { AppStartupViewModel(app).initUser() }

        assertEquals(uid, runBlocking { getProfile() }!!.authId)
        assertEquals("Ana", get("users/$uid")["name"].asString)
        val packs = userPacks()
        assertFalse(packs.any { it.pack.packId == "stale" })
        // The legacy row's categoryName becomes the migrated pack's name; its new packId is then
        // looked up on the backend.
        val migrated = packs.single { it.pack.name == "Old cats" }
        assertEquals(uid, get("packs/${migrated.pack.packId}")["authId"].asString)
        assertArrayEquals(waFile.readBytes(), URL(migrated.stickers.single().fileURL).readBytes())
        // After migration the legacy packs table must be empty.
        onIo { UserDatabase.getInstance(app).openHelper.readableDatabase.query("SELECT * FROM packs").use { assertEquals(0, it.count) } }
    }

    @Test
    fun packStickerStatusAndProfileUploadsReachTheBackend() {
        ensureProfile()
        val vm = UserApiViewModel(app)
        val pack = PackApi(packId = "up", name = "Dogs", authId = uid, userStatus = "public")
        val sticker = StickerApi(uid = "up-1", packUid = "up")
        // The files are written before the inserts so the upload jobs find bytes to send.
        StickerFiles.createPackCoverFile(pack).writeBytes(byteArrayOf(1, 2))
        StickerFiles.createStickerFile(sticker).writeBytes(byteArrayOf(3, 4, 5))
        runWork(added = 2) { vm.insertUserPack(pack); vm.insertUserSticker(sticker) }

        val stored = userPacks().single { it.pack.packId == "up" }
        assertArrayEquals(byteArrayOf(1, 2), URL(get("packs/up")["coverFileURL"].asString).readBytes())
        assertArrayEquals(byteArrayOf(3, 4, 5), URL(stored.stickers.single().fileURL).readBytes())
        assertEquals(stored.stickers.single().fileURL, get("packs/up/stickers")["stickers"].asJsonArray[0].asJsonObject["fileURL"].asString)

        // apply changes the stored pack in place and passes that same object on; the default of
        // one added request is awaited.
        runWork { vm.updatePackUserStatus(stored.pack.apply { userStatus = "private" }) }
        assertEquals("private", get("packs/up")["userStatus"].asString)

        setLocalProfileImage(File(StickerFiles.getFilesPath(), "me.webp").apply { writeBytes(byteArrayOf(9, 8)) })
        runWork { vm.setUserProfile() }
        assertArrayEquals(byteArrayOf(9, 8), URL(get("users/$uid")["profileImage"].asString).readBytes())

        setProfileName("Bo")
        runWork { vm.updateProfileUsername() }
        assertEquals("Bo", get("users/$uid")["name"].asString)
    }

    @Test
    fun deletedStickerAndPackAreGoneFromRoomTheirFilesAndTheBackend() {
        ensureProfile()
        val vm = UserApiViewModel(app)
        val pack = PackApi(packId = "del", name = "Bin", authId = uid, userStatus = "public")
        // Two stickers, so after the first is deleted the backend and Room lists should still hold
        // exactly del-2.
        val stickers = listOf(StickerApi(uid = "del-1", packUid = "del"), StickerApi(uid = "del-2", packUid = "del", packOrder = 1))
        StickerFiles.createPackCoverFile(pack).writeBytes(byteArrayOf(1))
        stickers.forEach { StickerFiles.createStickerFile(it).writeBytes(byteArrayOf(2)) }
        runWork(added = 3) { vm.insertUserPack(pack); stickers.forEach(vm::insertUserSticker) }

        runWork { vm.deleteUserSticker(stickers[0]) }
        assertEquals(listOf("del-2"), get("packs/del/stickers")["stickers"].asJsonArray.map { it.asJsonObject["uid"].asString })
        assertFalse(StickerFiles.getStickerFile(stickers[0]).exists())

        val stored = userPacks().single { it.pack.packId == "del" }
        assertEquals(listOf("del-2"), stored.stickers.map { it.uid })
        runWork { vm.deleteUserPack(stored) }
        assertFalse(userPacks().any { it.pack.packId == "del" })
        // Deleting the pack removes its whole stickers_asset/del folder, not just single files.
        assertFalse(File(StickerFiles.getFilesPath(), "stickers_asset/del").exists())
        // status is used here because get reads the body with readText, which throws on a 404
        // answer.
        assertEquals(404, status("packs/del"))
    }

    @Test
    fun recoveredAccountBringsBackItsPacksAndStickerImages() {
        ensureProfile()
        server.seed(
            """{"packs": [{"uid": "rec", "name": "Saved", "authId": "$uid", "color": "#3366FF"}],
                "stickers": [{"uid": "rec-1", "packUid": "rec", "color": "#33CC33"}]}"""
        )
        // The local profile is lost, as on a new install; the signed-in user stays.
        setProfile(ProfileModel())

        // Recovery runs under its own unique name; after its three requests, awaitWork with count
        // 0 requires no new Sticky entries but waits until all listed ones have finished and
        // succeeded.
        runWork("Recover", added = 3) { addRecoverWork(workerRequest<RecoverUserWorker>()) }
        awaitWork("Sticky", 0)

        assertEquals(uid, runBlocking { getProfile() }!!.authId)
        val recovered = userPacks().single { it.pack.packId == "rec" }
        assertEquals(listOf("rec-1"), recovered.stickers.map { it.uid })
        // A non-empty file shows that the images were downloaded, not only that rows were
        // restored.
        assertTrue(StickerFiles.getPackCoverFile(recovered.pack).length() > 0)
        assertTrue(StickerFiles.getStickerFile(recovered.stickers[0]).length() > 0)
    }

    // region helpers

    /** Creates the profile on the backend the way the app does at start, unless it exists. */
    private fun ensureProfile() {
        // Startup runs only when no profile is stored, so a later test does not wait for three
        // requests that a repeated initUser may not enqueue, which would end in the 30 second
        // timeout.
        if (!hasUserProfile()) runWork(added = 3) { AppStartupViewModel(app).initUser() }
    }

    /** Runs [action], then waits for [added] more requests under the unique work [name] to succeed. */
    private fun runWork(name: String = "Sticky", added: Int = 1, action: () -> Unit) {
        // Counting first makes the wait relative to entries already listed under the name; for
        // example, 4 before and added 2 waits for at least 6 finished entries.
        val before = infos(name).size
        action()
        awaitWork(name, before + added)
    }

    private fun awaitWork(name: String, count: Int) {
        var infos = emptyList<WorkInfo>()
        // infos is kept outside the lambda so a timeout message shows the last states seen.
        waitFor({ "$name: $infos" }) { infos = infos(name); infos.size >= count && infos.all { it.state.isFinished } }
        // Comparing whole lists makes any FAILED or CANCELLED entry fail the test with every state
        // shown.
        assertEquals(infos.map { WorkInfo.State.SUCCEEDED }, infos.map { it.state })
    }

    /**
     * get() blocks until the ListenableFuture gives the list.
     */
    private fun infos(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    /** The user's packs with their stickers as the app observes them in Room. */
    private fun userPacks(): List<UserPackApiModel> {
        val live = UserApiViewModel(app).userPacks
        var value: List<UserPackApiModel>? = null
        val observer = Observer<List<UserPackApiModel>> { value = it }
        // observeForever needs no lifecycle owner; the value is delivered on the main looper, so
        // waitFor idling it is what lets the observer run.
        live.observeForever(observer)
        waitFor { value != null }
        // Removed so later calls do not leave observers on the LiveData.
        live.removeObserver(observer)
        // Not null once waitFor returns; an empty list is a valid result.
        return value!!
    }

    /** Idles the main looper (WorkManager and the view models post to it) until [done] holds. */
    private fun waitFor(what: () -> String = { "" }, done: () -> Boolean) {
        // Thirty seconds in wall-clock time, checked after each pass.
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            // Tasks posted to the main looper run here only when it is idled, so each pass drains
            // them before checking done.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // check throws IllegalStateException, naming what was awaited.
            check(System.currentTimeMillis() < deadline) { "timed out ${what()}" }
            // Sleeping between passes gives the worker threads time to progress.
            Thread.sleep(50)
        }
    }

    /**
     * responseCode gives the HTTP status, including 404, without reading a body.
     */
    private fun status(path: String) = (URL(server.url() + path).openConnection() as HttpURLConnection).responseCode

    /** The body of the backend's answer to GET [path]. */
    private fun get(path: String): JsonObject =
        JsonParser.parseString(URL(server.url() + path).readText()).asJsonObject["body"].asJsonObject

    private fun onIo(block: () -> Unit) = runBlocking(Dispatchers.IO) { block() }

    /**
     * A legacy packs row: every listed column gets an empty string or 0, then the fields the
     * migration is checked on.
     */
    private fun oldPack() = ContentValues().apply {
        listOf("categoryDescription", "categoryIconFile", "whatsAppIconFile", "color", "userID", "userName", "userProfileImage",
            "originalsFile", "publishedCategoryID", "originalCategoryID", "accessoryIcon").forEach { put(it, "") }
        listOf("numberOfStickers", "nrodownloads", "status", "createdAt", "updatedAt", "releasedAt", "priority", "accessoryOrder",
            "isFree", "isOriginal", "isCustom", "isPhoto", "isAnimated", "isDailyPack", "isAccessory").forEach { put(it, 0) }
        put("packId", "old-1")
        put("categoryID", "cat-1")
        put("categoryName", "Old cats")
        // groups holds an empty JSON array as text.
        put("groups", "[]")
    }

    private fun oldSticker(file: String) = ContentValues().apply {
        listOf("stickerDescription", "stickerIconFile", "animatedStickerIconFile", "originalStickerID", "originalCategoryID")
            .forEach { put(it, "") }
        // order is quoted because it is an SQL keyword and ContentValues keys go into the INSERT
        // column list as given.
        listOf("createdAt", "status", "updatedAt", "`order`").forEach { put(it, 0) }
        put("stickerId", "old-s1")
        put("categoryID", "cat-1")
        // Points at the cache file whose bytes the first test expects the backend to serve for the
        // migrated sticker.
        put("whatsAppIconFile", file)
    }

    // endregion
}
