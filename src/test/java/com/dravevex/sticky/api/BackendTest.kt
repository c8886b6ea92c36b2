package com.dravevex.sticky.api

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.analytics.StickerApiClient
import app.api.repository.ApiRepository
import app.api.model.PackApi
import app.api.request.PackModel
import app.api.request.ProfileModel
import app.search.viewmodel.SearchViewModel
import com.dravevex.sticky.api.database.room.ApiStickyDatabase
import com.dravevex.sticky.api.worker.UpdateDatabaseWorker
import com.dravevex.sticky.stub.server.BackendServer
import com.dravevex.sticky.util.StickyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.Executors

/**
 * The app's backend jobs against the stand-in server, started in-process before the Retrofit
 * clients load.
 */
@RunWith(RobolectricTestRunner::class)
class BackendTest {

    private val app = ApplicationProvider.getApplicationContext<StickyApplication>()

    // Each test has an empty stand-in on the port the clients were given.
    private val server = BackendServer.start(port)

    @After
    fun stopServerAndCloseCatalog() {
        server.stop()
        // Each test's application has its own files; the next one opens the catalog anew.
        ApiStickyDatabase.INSTANCE?.close()
        ApiStickyDatabase.INSTANCE = null
    }

    @Test
    fun catalogPutIntoTheStandInArrivesThroughTheSyncWorker() {
        server.seed(
            """{"categories": [{"uid": "animals", "name": "Animals"}, {"uid": "food", "name": "Food"}],
               "packs": [{"uid": "cats", "name": "Cats", "authId": "u1", "categories": ["animals"]},
                         {"uid": "pizza", "name": "Pizza", "categories": ["food"]},
                         {"uid": "old", "name": "Old", "trashed": true, "categories": ["food"]}]}"""
        )
        // Fresh install: the empty catalog is filled from the full lists, trashed packs left out.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(listOf("Animals" to listOf("cats"), "Food" to listOf("pizza")), catalog())

        // Later runs take the changes: a new pack comes in, packs trashed or deleted since then go.
        val owner = ProfileModel(authId = "u1", tokenId = "t1")
        runBlocking {
            StickerApiClient.getApiService().setProfile(owner)
            StickerApiClient.getApiService().deletePack("cats", PackModel.createPackModel(owner, PackApi("cats")))
        }
        server.seed("""{"packs": [{"uid": "dogs", "name": "Dogs", "categories": ["animals"]},
                                  {"uid": "pizza", "name": "Pizza", "trashed": true, "categories": ["food"]}]}""")
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(listOf("Animals" to listOf("dogs"), "Food" to emptyList()), catalog())
    }

    @Test
    fun anUnreachableServerGivesTheHandledFailures() {
        server.stop()
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        runBlocking {
            assertNull(ApiRepository.getPack("gp"))
            assertFalse(ApiRepository.getStickersByPackId("gp").success)
        }
        assertEquals(emptyList<Any>(), allPages(SearchViewModel().searchPacks("whisker")))
    }

    /** Runs UpdateDatabaseWorker's doWork off the main thread, as WorkManager does. */
    private fun runWorker(): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create<Void>() }, { _, _, _ -> SettableFuture.create<Void>() }
        )
        return runBlocking(Dispatchers.IO) { UpdateDatabaseWorker(app, params).doWork() }
    }

    /** The catalog as the explore screen reads it: each category's name with its packs' ids. */
    private fun catalog(): List<Pair<String, List<String>>> {
        val list = allPages(SearchViewModel().categoryPacks)
        return list.map { it.category.name to it.packs.map { pack -> pack.packId }.sorted() }
    }

    /** Observes the pages as a list screen would and scrolls to the end until no page adds items. */
    private fun <T> allPages(live: LiveData<PagedList<T>>): List<T> {
        var current: PagedList<T>? = null
        live.observeForever { current = it }
        waitFor(10_000) { current != null }
        val list = current!!
        var size = -1
        while (list.size != size) {
            size = list.size
            if (size > 0) list.loadAround(size - 1)
            // The first page may take a while; an empty page (the end) adds nothing.
            waitFor(if (size <= 0) 5_000 else 2_000) { list.size != size }
        }
        return list.toList()
    }

    /** Runs the main looper until the condition holds or the time is up. */
    private fun waitFor(millis: Long, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    companion object {
        private var port = 0

        @BeforeClass
        @JvmStatic
        fun pointClientsAtFreePort() {
            val first = BackendServer.start(0)
            port = first.url().substringAfterLast(':').trimEnd('/').toInt()
            first.stop()
            System.setProperty("sticky.api.url", first.url())
            System.setProperty("sticky.search.url", first.url() + "v2/")
            System.setProperty("sticky.storage.url", first.url())
        }
    }
}
