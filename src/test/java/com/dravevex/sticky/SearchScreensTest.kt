package com.dravevex.sticky

import android.os.Looper
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.api.model.StickerApi
import app.explore.search.StickerSearchFragment
import app.resources.ids.ResourceIds
import app.ui.adapter2.StickerAdapter
import com.dravevex.sticky.stub.server.BackendServer
import com.squareup.picasso.PicassoProvider
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The explore screen (SearchFragment, opened from the editor) and the sticker search, against the
 * backend stand-in holding a catalog: two categories with a few packs, 45 packs and 25 users that
 * match "cat", and stickers of a "Dog" and a "Bird" pack.
 */
@RunWith(RobolectricTestRunner::class)
class SearchScreensTest {

    companion object {
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = BackendServer.start(0)
            System.setProperty("sticky.api.url", server.url())
            System.setProperty("sticky.search.url", server.url() + "v2/")
            System.setProperty("sticky.storage.url", server.url())
            server.addCategory("free", "free")
            server.addCategory("animals", "Animals")
            // Free: listed packs b/a/c with downloads and release times that give three orders,
            // and two the explore filter drops (private, not shown everywhere).
            server.seed(
                """{"packs": [
                {"uid": "a", "name": "Apple", "downloads": 5, "releasedAt": 300, "categories": ["free"]},
                {"uid": "b", "name": "Banana", "downloads": 50, "releasedAt": 100, "categories": ["free"]},
                {"uid": "c", "name": "Cherry", "downloads": 20, "releasedAt": 200, "categories": ["free"]},
                {"uid": "p", "name": "Private", "userStatus": "private", "categories": ["free"]},
                {"uid": "h", "name": "Hidden", "humanAnalysis": "", "categories": ["free"]},
                {"uid": "dog", "name": "Dog", "categories": ["animals"]},
                {"uid": "bird", "name": "Bird", "categories": ["animals"]}]}"""
            )
            for (i in 1..45) server.addPack("cat$i", "Cat pack $i", "someone")
            for (i in 1..3) {
                server.seed("""{"stickers": [{"uid": "dog$i", "packUid": "dog", "categories": ["love", "meme", "hello", "no", "friends", "anime", "kiss", "cat", "emoji", "baby", "laugh"]}]}""")
                server.seed("""{"stickers": [{"uid": "bird$i", "packUid": "bird"}]}""")
            }
            for (i in 1..25) post("users", """{"authId": "u$i", "name": "Cat fan $i", "tokenId": "t$i"}""")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = server.stop()

        private fun post(path: String, json: String) {
            val http = URL(server.url() + path).openConnection() as HttpURLConnection
            http.requestMethod = "POST"
            http.doOutput = true
            http.setRequestProperty("Content-Type", "application/json")
            http.outputStream.use { it.write(json.toByteArray()) }
            check(http.responseCode == 200) { "POST $path: ${http.responseCode}" }
        }
    }

    /** Android creates the manifest's providers at start; Robolectric only on demand. Picasso needs its own. */
    @Before
    fun startPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.dravevex.sticky.com.squareup.picasso")
    }

    /** Idles the paused main looper while background loads run, until the condition holds. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun FragmentActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(android.R.id.content)

    private fun FragmentActivity.search(query: String) {
        val field = findViewById<AppCompatEditText>(ResourceIds.search_query)
        field.setText(query)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun stickerPickedInTheStickerSearchReachesTheListener() {
        val picked = mutableListOf<Pair<StickerApi, String>>()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().apply {
            replace(android.R.id.content, StickerSearchFragment.newInstance(object : StickerSearchFragment.StickerSelectionListener {
                override fun onStickerSelected(sticker: StickerApi, query: String) {
                    picked.add(sticker to query)
                }
            }))
            addToBackStack(null)
            commit()
        }
        val grid = { activity.findViewById<RecyclerView>(ResourceIds.search_stickers_recycler_view) }
        // The first search, for a random word before anything is typed, finds the dog stickers.
        waitFor("the first search") { (grid()?.adapter as? StickerAdapter)?.itemCount == 3 }

        activity.search("bird")
        waitFor("the bird stickers") {
            (grid().adapter as StickerAdapter).currentList?.map { it.uid }?.toSet() == setOf("bird1", "bird2", "bird3")
        }
        waitFor("a sticker cell") { grid().findViewHolderForAdapterPosition(1) != null }
        val cell = grid().findViewHolderForAdapterPosition(1) as StickerAdapter.StickerViewHolder
        cell.image.performClick()
        assertEquals(1, picked.size)
        assertEquals("bird", picked[0].first.packUid)
        assertEquals("bird*", picked[0].second)
        waitFor("the sticker search to close") { activity.screen() !is StickerSearchFragment }
    }
}
