/*
 * Exercises the app's Room databases under Robolectric: getInstance returning one object per
 * database even when threads race, the user pack and sticker round trip through the repositories,
 * and paged categories with their packs. Room's LiveData delivers on the main looper, so each wait
 * idles that looper in a polling loop, while blocking DAO calls run through onIo on an IO thread.
 * After each test the four singletons are closed and cleared so the next test opens files of its
 * own application.
 */
package com.dravevex.sticky.database

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.room.RoomDatabase
import androidx.test.core.app.ApplicationProvider
import api.categorypacks.CategoryPacksApiCrossRef
import app.api.model.Category
import app.api.model.PackApi
import app.api.model.StickerApi
import app.pack.repo.PackLiveRepository
import app.pack.repo.StickerRepository
import com.dravevex.sticky.api.database.room.ApiStickyDatabase
import com.dravevex.sticky.billing.database.BillingDatabase
import com.dravevex.sticky.profile.database.room.UserApiDatabase
import com.dravevex.sticky.profile.database.room.UserDatabase
import com.dravevex.sticky.util.StickyApplication
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DatabasesTest {

    private val app = ApplicationProvider.getApplicationContext<StickyApplication>()

    @After
    fun closeDatabases() {
        // The singletons outlive a test's application; each test opens its own files.
        listOf(UserApiDatabase.INSTANCE, UserDatabase.INSTANCE, ApiStickyDatabase.INSTANCE, BillingDatabase.INSTANCE)
            .forEach { it?.close() }
        // Clearing after closing makes the next getInstance build a new database; otherwise a
        // later test would be handed the closed one.
        UserApiDatabase.INSTANCE = null
        UserDatabase.INSTANCE = null
        ApiStickyDatabase.INSTANCE = null
        BillingDatabase.INSTANCE = null
    }

    @Test
    fun eachDatabaseOpensFromTheApplicationContext() {
        val databases: List<RoomDatabase> = listOf(
            UserApiDatabase.getInstance(app), UserDatabase.getInstance(app),
            ApiStickyDatabase.getInstance(app), BillingDatabase.getInstance(app)
        )
        // Databases open lazily, so this forces each file open before checking it.
        onIo { databases.forEach { assertTrue(it.openHelper.writableDatabase.isOpen) } }
        // A second call returns the very same object.
        assertSame(databases[0], UserApiDatabase.getInstance(app))
        assertSame(databases[2], ApiStickyDatabase.getInstance(app))
    }

    @Test
    fun threadsAskingAtOnceGetOneDatabase() {
        val getters = listOf<() -> RoomDatabase>(
            { UserApiDatabase.getInstance(app) }, { UserDatabase.getInstance(app) }, { ApiStickyDatabase.getInstance(app) }
        )
        for (get in getters) {
            // One latch per database holds all eight threads until every one has started, so they
            // race on the first getInstance.
            val start = CountDownLatch(1)
            val got = ConcurrentLinkedQueue<RoomDatabase>()
            (1..8).map { thread { start.await(); got.add(get()) } }.also { start.countDown() }.forEach { it.join() }
            // The set holds one entry only if all eight threads got the same instance.
            assertEquals(1, got.toSet().size)
        }
    }

    @Test
    fun userPackWithTwoStickersGoesInComesOutIsUpdatedAndDeleted() {
        val db = UserApiDatabase.getInstance(app)
        val packs = PackLiveRepository(db.userPackDAO())
        val stickers = StickerRepository(db.userStickerDAO())
        // Observed from the start, so every later change arrives as a new emission; the first wait
        // confirms the table starts empty.
        val probe = Probe(packs.userPacks)
        probe.await { it.isEmpty() }

        val pack = PackApi(packId = "p1", name = "Cats", categories = listOf("animals", "cute"), updatedAt = 5)
        val first = StickerApi(uid = "s1", packUid = "p1", fileURL = "f1", categories = listOf("cat"), aiScore = 0.5f, active = true)
        // A sticker without categories comes back with null, not an empty list.
        val second = StickerApi(uid = "s2", packUid = "p1", fileURL = "f2", categories = null, packOrder = 1)
        runBlocking {
            packs.insert(pack)
            stickers.insert(listOf(first, second))
        }
        // The two inserts can show up in separate emissions, so this waits until one pack carries
        // both stickers.
        val stored = probe.await { it.size == 1 && it[0].stickers.size == 2 }[0]
        assertEquals(pack, stored.pack)
        // Sorted because the order of stickers in the relation is not relied on.
        assertEquals(listOf(first, second), stored.stickers.sortedBy { it.uid })

        runBlocking {
            packs.update(pack.copy(name = "Dogs", userStatus = "public"))
            stickers.update(first.copy(fileURL = "f1b"))
        }
        // Waits until the new name and the new file URL are visible in the same emission.
        val updated = probe.await { it.singleOrNull()?.pack?.name == "Dogs" && it[0].stickers.any { s -> s.fileURL == "f1b" } }[0]
        assertEquals("public", updated.pack.userStatus)

        // One sticker goes on its own (DeleteStickerWorker), then the pack and the rest of its
        // stickers by pack id (InactiveUserPacksWorker).
        runBlocking { stickers.delete(first) }
        assertEquals(listOf("s2"), probe.await { it.singleOrNull()?.stickers?.size == 1 }[0].stickers.map { it.uid })
        runBlocking {
            // Deleting by pack id removes the pack and then its remaining sticker, s2.
            packs.delete("p1")
            stickers.delete("p1")
        }
        probe.await { it.isEmpty() }
    }

    @Test
    fun categoriesComeBackPagedWithTheirPacks() {
        val db = ApiStickyDatabase.getInstance(app)
        val categories = db.categoryDAO()
        val packDao = db.packDAO()
        onIo {
            // homeOrder 1, 2, 3 puts Cats, Love, Empty in that order on the pages.
            categories.insert(
                Category(categoryId = "c1", name = "Love", homeOrder = 2, updatedAt = 30),
                Category(categoryId = "c2", name = "Cats", homeOrder = 1, updatedAt = 70),
                Category(categoryId = "c3", name = "Empty", homeOrder = 3, updatedAt = 10)
            )
            runBlocking {
                packDao.insert(PackApi(packId = "a", name = "old", categories = listOf("c1", "c2")), PackApi(packId = "b"))
                // A pack sent again replaces the stored one.
                packDao.insert(PackApi(packId = "a", name = "A", categories = listOf("c1", "c2"), updatedAt = 9))
                // Links c1 to a, and c2 to a and b; c3 gets no packs.
                packDao.insert(CategoryPacksApiCrossRef("c1", "a"), CategoryPacksApiCrossRef("c2", "a"), CategoryPacksApiCrossRef("c2", "b"))
            }
            // The latest category update is the largest updatedAt: of 30, 70 and 10 that is 70.
            assertEquals(70L, categories.getLastUpdateAt())
            // 9 shows the second insert of a replaced the first.
            assertEquals(9L, packDao.getLastUpdateAt())
        }
        // Without placeholders the list grows only as pages arrive, two items at a time.
        val config = PagedList.Config.Builder().setPageSize(2).setInitialLoadSizeHint(2).setEnablePlaceholders(false).build()
        val paged = Probe(LivePagedListBuilder(categories.getCategoryPacks(), config).build())
        val list = paged.await { it.size == 2 }
        assertEquals(listOf("Cats", "Love"), list.map { it!!.category.name })
        assertEquals(listOf("a" to "A", "b" to ""), list[0]!!.packs.map { it.packId to it.name }.sortedBy { it.first })
        // The linked pack keeps its own categories list.
        assertEquals(listOf(listOf("c1", "c2")), list[1]!!.packs.map { it.categories })
        // Touching the last loaded index makes the list fetch the next page, which holds only
        // Empty.
        list.loadAround(1)
        waitFor { list.size == 3 }
        assertEquals(emptyList<PackApi>(), list[2]!!.packs)

        // Dropping the links of a category (UpdateCategoriesCoroutine) reloads the pages.
        onIo { packDao.deleteCategoryRef("c2") }
        // Removing c2's links invalidates the source; the reloaded first row, Cats, has no packs.
        paged.await { it.isNotEmpty() && it[0]!!.packs.isEmpty() }
        onIo {
            // Only the key is set, which is enough to delete the row.
            categories.delete(Category(categoryId = "c2"))
            // With 70 gone, the largest of 30 and 10 is 30.
            assertEquals(30L, categories.getLastUpdateAt())
        }
        // Love (order 2) and Empty (order 3) are all that remain.
        assertEquals(listOf("Love", "Empty"), paged.await { it.size == 2 && it[0]!!.category.categoryId == "c1" }.map { it!!.category.name })
    }

    /** Room refuses the main thread; blocking DAO calls run on an IO thread. */
    private fun onIo(block: () -> Unit) = runBlocking(Dispatchers.IO) { block() }

    /** Observes a LiveData for the whole test, as a screen would. */
    private class Probe<T>(private val live: LiveData<T>) {
        /**
         * Last value emitted; null until the first emission.
         */
        var value: T? = null
        private val observer = Observer<T> { value = it }

        init {
            // Never removed, so the probe keeps listening for the whole test.
            live.observeForever(observer)
        }

        fun await(until: (T) -> Boolean): T {
            // Emissions arrive only while waitFor idles the main looper, so the value that met the
            // condition is still the one returned.
            waitFor { value?.let(until) == true }
            return value!!
        }
    }

    private companion object {
        /**
         * Polls every 10 ms for up to 10 seconds and throws IllegalStateException("timed out")
         * after that.
         */
        fun waitFor(condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (true) {
                // Runs the queued main-looper tasks, where LiveData posts its new values.
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                // The condition is checked before the deadline, so it gets one last try after time
                // runs out.
                check(System.currentTimeMillis() < deadline) { "timed out" }
                Thread.sleep(10)
            }
        }
    }
}
