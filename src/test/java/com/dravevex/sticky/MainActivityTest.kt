/*
 * Starts the app from its launcher intent, or from view links, through AppHost.open, and checks
 * what MainActivity shows or starts. The backend is seeded once from a JSON catalog file before
 * any test, and AppHost.boot runs before each one. The tests cover the first and second launch,
 * the two kinds of link, the donation banner and its small bar, and a refused storage permission.
 */
package com.dravevex.sticky

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.analytics.getProfile
import app.api.model.PackApi
import app.api.repository.ApiRepository
import app.donation.dialog.DonationDialog
import app.donation.dialog.DonationFragment
import com.dravevex.sticky.api.database.room.ApiStickyDatabase
import com.dravevex.sticky.main.view.MainActivity
import com.dravevex.sticky.pack.view.PackActivity
import com.dravevex.sticky.profile.view.ProfileActivity
import com.dravevex.sticky.stub.server.BackendServer
import editor.fragment.EditorFragment
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The app's start: MainActivity launched from the manifest against the backend stand-in holding the
 * start command's catalog (stubs/server/seed.json).
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            server = AppHost.startBackend()
            // The relative path is resolved against the process's working directory, so the
            // catalog file must be reachable one folder up from there.
            server.seed(File("../stubs/server/seed.json").readText())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = server.stop()
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Built again on each use; !! fails if the manifest declares no launcher activity for the
     * package.
     */
    private val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @Before
    fun boot() = AppHost.boot(app)

    @Test
    fun firstLaunchShowsTheEditorAndSyncsTheCatalogAndProfileThenTheSecondShowsTheDonationDialog() {
        val first = AppHost.open(app, launcher) as MainActivity
        assertTrue(first.supportFragmentManager.findFragmentById(R.id.main_fragment_container) is EditorFragment)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.main_fragment_container).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.main_splash).visibility)
        // The first launch has no donation dialog; the second launch below is expected to show
        // one.
        assertNull(first.supportFragmentManager.findFragmentByTag("donationDialog"))

        val catalog = ApiStickyDatabase.getInstance(app).openHelper.readableDatabase
        // The local Room database's packs table holds the three packs the seed catalog lists after
        // the first launch's sync.
        assertEquals(3, catalog.query("SELECT count(*) FROM packs").use { it.moveToFirst(); it.getInt(0) })
        val profile = runBlocking { getProfile() }!!
        // Asking the backend for the local profile's authId returns that same profile, so the
        // first launch registered it there.
        assertEquals(profile.authId, runBlocking { ApiRepository.getUserProfile(profile.authId) }.body.authId)

        val second = AppHost.open(app, launcher) as MainActivity
        assertTrue(second.supportFragmentManager.findFragmentByTag("donationDialog") is DonationDialog)
    }

    @Test
    fun aCreatorsLinkOpensTheProfileAndAPacksLinkThePackFromTheBackend() {
        val creators = AppHost.open(app, link("https://sticky.example/creators/sticky-creator"))
        // The linked screen is started from the activity that received the link and is read from
        // that activity's shadow.
        val profile = shadowOf(creators).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals("sticky-creator", profile.getStringExtra("auth_id"))

        val packs = AppHost.open(app, link("https://sticky.example/packs/cats"))
        val pack = shadowOf(packs).nextStartedActivity
        assertEquals(PackActivity::class.java.name, pack.component!!.className)
        val extra = pack.getParcelableExtra<PackApi>(MainActivity.PACK)!!
        assertEquals("cats", extra.packId)
        // The name comes from the backend's record for "cats", not from the link, so the pack is
        // fetched before PackActivity starts.
        assertEquals("Funny Cats", extra.name)
    }

    @Test
    fun theSmallDonationBarOpensTheBannerAgain() {
        val main = AppHost.open(app, launcher) as MainActivity
        main.showDonation()
        AppHost.settle(app)
        val banner = main.findViewById<View>(R.id.main_donation_fragment)
        val small = main.findViewById<View>(R.id.main_donation_small)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_donation_fragment) is DonationFragment)
        assertEquals(View.VISIBLE, banner.visibility)

        banner.findViewById<View>(R.id.donation_close_btn).performClick()
        // Closing the banner hides it and shows the small bar; tapping the bar swaps them back.
        assertEquals(View.GONE, banner.visibility)
        assertEquals(View.VISIBLE, small.visibility)

        small.performClick()
        AppHost.settle(app)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals(View.GONE, small.visibility)
    }

    @Test
    fun refusingStorageClosesTheApp() {
        // grant = false leaves storage refused, and the activity is expected to be finishing.
        val main = AppHost.open(app, launcher, grant = false)
        assertTrue(main.isFinishing)
    }

    /**
     * Starts from the launcher intent, so its component still targets MainActivity. Only the
     * action and data change.
     */
    private fun link(url: String) = Intent(launcher).setAction(Intent.ACTION_VIEW).setData(Uri.parse(url))
}
