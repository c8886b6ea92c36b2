/*
 * Tests the explore screen and the sticker search against a backend filled in startBackend with
 * two categories, listed and filtered packs, 45 packs and 45 users matching "cat", and stickers in
 * two packs. Each test syncs the local catalog from the backend, builds MainActivity up to its
 * editor, and works the screens through their views. waitFor idles the paused main looper in 10 ms
 * steps while background loads finish. After each test the database singleton is closed and
 * cleared.
 */
package com.dravevex.sticky

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.test.core.app.ApplicationProvider
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.api.model.PackApi
import app.api.model.StickerApi
import app.api.repository.ApiRepository
import app.explore.search.SearchFragment
import app.explore.search.StickerSearchFragment
import app.resources.ids.ResourceIds
import app.ui.adapter2.CategoryAdapter
import app.ui.adapter2.PackAdapter
import app.ui.adapter2.PackListAdapter
import app.ui.adapter2.PagedUserGridAdapter
import app.ui.adapter2.StickerAdapter
import com.dravevex.sticky.api.database.room.ApiStickyDatabase
import com.dravevex.sticky.main.view.MainActivity
import com.dravevex.sticky.pack.view.PackActivity
import com.dravevex.sticky.profile.view.ProfileActivity
import com.dravevex.sticky.stub.server.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * The explore screen (SearchFragment, opened from the editor) and the sticker search, against the
 * backend stand-in holding a catalog: two categories with a few packs, 45 packs and 45 users that
 * match "cat", and stickers of a "Dog" and a "Bird" pack.
 */
@RunWith(RobolectricTestRunner::class)
class SearchScreensTest {

    companion object {
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = AppHost.startBackend()
            // The first category shows up on screen as the tab "For You", as the first test
            // checks.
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
            // 45 packs named "Cat pack i", enough that the search results come in more than one
            // page.
            for (i in 1..45) server.addPack("cat$i", "Cat pack $i", "someone")
            for (i in 1..3) {
                // Each dog sticker carries eleven category words, so a search for any of them
                // finds all three. The bird stickers carry none.
                server.seed("""{"stickers": [{"uid": "dog$i", "packUid": "dog", "categories": ["love", "meme", "hello", "no", "friends", "anime", "kiss", "cat", "emoji", "baby", "laugh"]}]}""")
                server.seed("""{"stickers": [{"uid": "bird$i", "packUid": "bird"}]}""")
            }
            // Users are added through the HTTP API with the post helper.
            for (i in 1..45) post("users", """{"authId": "u$i", "name": "Cat fan $i", "tokenId": "t$i"}""")
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = server.stop()

        private fun post(path: String, json: String) {
            // A plain HTTP POST of the JSON body to the server's base URL plus path. check throws
            // IllegalStateException naming the path and code for any reply but 200.
            val http = URL(server.url() + path).openConnection() as HttpURLConnection
            http.requestMethod = "POST"
            http.doOutput = true
            http.setRequestProperty("Content-Type", "application/json")
            http.outputStream.use { it.write(json.toByteArray()) }
            check(http.responseCode == 200) { "POST $path: ${http.responseCode}" }
        }
    }

    @Before
    fun boot() = AppHost.boot(ApplicationProvider.getApplicationContext())

    @After
    fun closeCatalog() {
        // Clearing the field after closing means no later access finds this closed database left
        // there.
        ApiStickyDatabase.INSTANCE?.close()
        ApiStickyDatabase.INSTANCE = null
    }

    /** Idles the paused main looper while background loads run, until the condition holds. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // At most 1000 rounds of 10 ms of looper time plus a 10 ms sleep. The condition is tested
        // after each idle, and the error names what was awaited.
        repeat(1000) {
            // Moves the paused looper's clock forward 10 ms and runs what comes due, so delayed
            // posts also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun FragmentActivity.view(id: Int): View = findViewById(id)
    private fun FragmentActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.main_fragment_container)
    private fun FragmentActivity.grid(): RecyclerView = view(ResourceIds.search_packs_recycler_view) as RecyclerView

    /** The catalog synced from the stand-in as on a fresh install, then the app started to its editor. */
    private fun openEditor(): MainActivity {
        // The catalog is synced before the activity starts, so the explore screen reads a filled
        // database.
        runBlocking { ApiRepository.initDatabase() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the editor") { activity.findViewById<View>(ResourceIds.editor_nav_search) != null }
        return activity
    }

    private fun openExplore(): MainActivity {
        val activity = openEditor()
        activity.view(ResourceIds.editor_nav_search).performClick()
        waitFor("the explore screen") { activity.screen() is SearchFragment }
        return activity
    }

    /**
     * Pack names in the order the adapter holds them, which is the order shown.
     */
    private fun FragmentActivity.shownPackNames(): List<String?> = (grid().adapter as PackAdapter).packs.map { it.name }

    private fun FragmentActivity.search(query: String) {
        val field = view(ResourceIds.search_query) as AppCompatEditText
        field.setText(query)
        // Fires the field's editor-action handling as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Scrolls the result grid to its end until no page comes; returns what was listed. */
    private fun <T> FragmentActivity.scrollAll(items: () -> List<T>): List<T> {
        // The loop runs until a round adds nothing. Each round scrolls to the last loaded item so
        // the next page is asked for, then gives it 30 looper steps. The final assert requires the
        // first page to hold fewer than the total, so paging really took place.
        val firstPage = items().size
        var seen = -1
        while (items().size != seen) {
            seen = items().size
            grid().scrollToPosition(seen - 1)
            repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10) }
        }
        assertTrue("paged: $firstPage first, ${items().size} in all", firstPage < items().size)
        return items()
    }

    @Test
    fun exploreTabsShowTheCatalogCategoriesAndTheirListedPacks() {
        val activity = openExplore()
        val tags = activity.view(ResourceIds.search_tags_recycler_view) as RecyclerView
        // Waits for two items in the adapter and two laid-out children, since getChildAt needs the
        // rows on screen.
        waitFor("the category tabs") { tags.adapter!!.itemCount == 2 && tags.childCount == 2 }
        val labels = (0 until 2).map { (tags.getChildAt(it) as AppCompatTextView).text.toString() }
        assertEquals(listOf("For You", "Animals"), labels)
        assertTrue(activity.view(ResourceIds.search_progress).visibility != View.VISIBLE)

        // The first tab is chosen on arrival, its listed packs by downloads.
        assertEquals(listOf("Banana", "Cherry", "Apple"), activity.shownPackNames())
        tags.getChildAt(1).performClick()
        assertEquals("animals", (tags.adapter as CategoryAdapter).selectedCategoryPack.category.categoryId)
        assertEquals(setOf("Dog", "Bird"), activity.shownPackNames().toSet())

        tags.getChildAt(0).performClick()
        waitFor("the pack cells") { activity.grid().findViewHolderForAdapterPosition(0) != null }
        activity.grid().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PackActivity::class.java.name, intent.component!!.className)
        // The first cell in downloads order is Banana, whose uid is "b".
        assertEquals("b", intent.getParcelableExtra<PackApi>("pack")!!.packId)
    }

    @Test
    fun sortMenuOrdersThePacksByNameTrendingNewestAndRandom() {
        val activity = openExplore()
        waitFor("the packs") { activity.grid().adapter is PackAdapter && activity.shownPackNames().size == 3 }
        // Opens the sort popup, clicks one entry in it, and checks that the popup closed.
        fun sortBy(item: Int) {
            activity.view(ResourceIds.search_sort_btn).performClick()
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            assertTrue(menu.isShowing)
            menu.contentView.findViewById<View>(item).performClick()
            assertTrue(!menu.isShowing)
        }
        sortBy(R.id.menu_sort_name)
        assertEquals(listOf("Apple", "Banana", "Cherry"), activity.shownPackNames())
        sortBy(R.id.menu_sort_newest)
        // Newest first by releasedAt: Apple 300, Cherry 200, Banana 100.
        assertEquals(listOf("Apple", "Cherry", "Banana"), activity.shownPackNames())
        sortBy(R.id.menu_sort_trending)
        assertEquals(listOf("Banana", "Cherry", "Apple"), activity.shownPackNames())
        sortBy(R.id.menu_sort_random)
        // A random order can't be predicted, so only the set of packs is checked.
        assertEquals(setOf("Apple", "Banana", "Cherry"), activity.shownPackNames().toSet())
        // The chosen order stays for the next category, and the menu marks it.
        sortBy(R.id.menu_sort_name)
        val tags = activity.view(ResourceIds.search_tags_recycler_view) as RecyclerView
        tags.getChildAt(1).performClick()
        // The name order carries over to Animals, putting Bird before Dog.
        assertEquals(listOf("Bird", "Dog"), activity.shownPackNames())
        activity.view(ResourceIds.search_sort_btn).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.menu_sort_name_check).visibility)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.menu_sort_trending_check).visibility)
    }

    @Test
    fun searchListsMatchingPacksAndUsersPageByPageAndOpensThem() {
        val activity = openExplore()
        activity.search("cat")
        // The elvis binds tighter than >, so a missing or differently typed adapter counts as 0.
        waitFor("the first page of packs") { (activity.grid().adapter as? PackListAdapter)?.itemCount ?: 0 > 0 }
        assertEquals(View.VISIBLE, activity.view(ResourceIds.search_cancel_btn).visibility)
        assertEquals(View.GONE, activity.view(ResourceIds.search_tags_recycler_view).visibility)
        // All 45 cat packs, each listed once.
        val packs = activity.scrollAll { (activity.grid().adapter as PackListAdapter).currentList!!.toList() }
        assertEquals((1..45).map { "cat$it" }.toSet(), packs.map { it!!.packId }.toSet())
        assertEquals(45, packs.size)
        // A refresh (the list's source invalidated) loads the list again, and later searches still run.
        val listed = (activity.grid().adapter as PackListAdapter).currentList!!
        // Invalidating the list's data source makes a new list get built. The wait wants a
        // different, non-empty list object.
        listed.dataSource.invalidate()
        waitFor("the packs again") { (activity.grid().adapter as PackListAdapter).currentList.let { it !== listed && it!!.size > 0 } }

        // The users filter swaps the grid's adapter for a paged user grid.
        activity.view(ResourceIds.search_filter_users).performClick()
        waitFor("the first page of users") { (activity.grid().adapter as? PagedUserGridAdapter)?.itemCount ?: 0 > 0 }
        val users = activity.scrollAll { (activity.grid().adapter as PagedUserGridAdapter).currentList!!.toList() }
        assertEquals((1..45).map { "u$it" }.toSet(), users.map { it!!.authId }.toSet())
        assertEquals(45, users.size)

        // Scrolls back to the top so a view holder exists for position 0.
        activity.grid().scrollToPosition(0)
        waitFor("a user cell") { activity.grid().findViewHolderForAdapterPosition(0) != null }
        activity.grid().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(users[0]!!.authId, profile.getStringExtra("auth_id"))
        // The profile is opened with the user's id under "auth_id" and "search" under "from".
        assertEquals("search", profile.getStringExtra("from"))
    }

    @Test
    fun emptyResultShowsTheEmptyViewAndClearCancelAndCloseGoBack() {
        val activity = openExplore()
        activity.search("zebra")
        // The progress view shows at once, before any result arrives.
        assertEquals(View.VISIBLE, activity.view(ResourceIds.search_progress).visibility)
        waitFor("the empty view") { activity.view(ResourceIds.search_empty_result).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.view(ResourceIds.search_progress).visibility)

        // Clear empties the field and searches everything again.
        assertEquals(View.VISIBLE, activity.view(ResourceIds.search_clear_btn).visibility)
        activity.view(ResourceIds.search_clear_btn).performClick()
        assertEquals("", (activity.view(ResourceIds.search_query) as AppCompatEditText).text.toString())
        // After Clear, the empty query is searched and lists packs again.
        waitFor("all packs") { (activity.grid().adapter as? PackListAdapter)?.itemCount ?: 0 > 0 }
        assertEquals(View.GONE, activity.view(ResourceIds.search_empty_result).visibility)

        // Cancel puts the tabs and their packs back; close leaves the screen.
        activity.view(ResourceIds.search_cancel_btn).performClick()
        assertEquals(View.VISIBLE, activity.view(ResourceIds.search_tags_recycler_view).visibility)
        // Cancel brings the category tabs and their PackAdapter back.
        assertTrue(activity.grid().adapter is PackAdapter)
        activity.view(ResourceIds.search_close_btn).performClick()
        waitFor("the editor again") { activity.screen() !is SearchFragment }
    }

    /** A search's five-second timeout (it reads the clock in seconds) after the screen is left. */
    @Test
    fun aSearchLeftBeforeItsTimeoutEndsQuietly() {
        val activity = openExplore()
        activity.search("zebra")
        waitFor("the search list") { (activity.grid().adapter as? PackListAdapter)?.currentList != null }
        activity.onBackPressed()
        // 5.1 s of real sleep, because the timeout reads the wall clock. Six seconds of looper
        // time then runs the timeout's posted work after the screen is gone; the test passes if
        // nothing throws.
        Thread.sleep(5_100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(activity.screen() !is SearchFragment)
    }

    @Test
    fun stickerPickedInTheStickerSearchReachesTheListener() {
        // Each pick records the sticker and the query the listener was given.
        val picked = mutableListOf<Pair<StickerApi, String>>()
        // Opened over the editor as EditorFragment.openStickers does.
        val activity = openEditor()
        activity.supportFragmentManager.beginTransaction().apply {
            replace(R.id.main_fragment_container, StickerSearchFragment.newInstance(object : StickerSearchFragment.StickerSelectionListener {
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
        // The cell at position 1; the click goes to its image view.
        val cell = grid().findViewHolderForAdapterPosition(1) as StickerAdapter.StickerViewHolder
        cell.image.performClick()
        assertEquals(1, picked.size)
        assertEquals("bird", picked[0].first.packUid)
        // The listener receives the typed word with "*" appended.
        assertEquals("bird*", picked[0].second)
        // The fragment closes itself after a pick.
        waitFor("the sticker search to close") { activity.screen() !is StickerSearchFragment }
    }

    @Test
    fun stickerSearchPutOnTheBackStackDuringASearchStaysQuiet() {
        val activity = openEditor()
        // Opened with a null listener.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.main_fragment_container, StickerSearchFragment.newInstance(null)).addToBackStack(null).commit()
        waitFor("the sticker search") { activity.screen()?.view?.findViewById<View>(ResourceIds.search_query) != null }
        // No sticker matches, so the search is still running when another screen covers it.
        activity.search("zebra")
        // Covered while the "zebra" search is still running, which puts the sticker search on the
        // back stack without a view.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.main_fragment_container, Fragment()).addToBackStack(null).commit()
        waitFor("the other screen") { activity.screen() !is StickerSearchFragment }
        // Six seconds of looper time let the pending timeout fire while the fragment is off
        // screen. The test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
    }
}
