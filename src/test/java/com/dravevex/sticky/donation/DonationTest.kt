/*
 * Drives the donation dialog and the donation banner fragment under Robolectric while no billing
 * service can be reached. Before any screen opens, the three SKU rows are written straight into
 * BillingDatabase, so the prices on the buttons come from that cache. Purchases are injected by
 * calling the repository's onPurchasesUpdated with a built OK result. Outcomes are read back
 * through LiveData values, fragment manager lookups, callback counters and ShadowLog messages.
 * After each test the database is closed and its singleton cleared, so no test reaches the
 * previous test's closed instance.
 */
package com.dravevex.sticky.donation

import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import app.analytics.CurrencyUtils
import app.donation.billing.BillingViewModel
import app.donation.dialog.DonationDialog
import app.donation.dialog.DonationFragment
import app.donation.model.AugmentedSkuDetails
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.dravevex.sticky.R
import com.dravevex.sticky.billing.database.BillingDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DonationTest {

    /**
     * Application context that storeSkus and canPurchase use to reach the database.
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun closeDatabase() {
        // Closing alone would leave INSTANCE pointing at a closed database, so the next line
        // clears it.
        BillingDatabase.INSTANCE?.close()
        BillingDatabase.INSTANCE = null
    }

    @Test
    fun dialogShowsStoredPricesAndAButtonReachesTheBillingFlowWithoutPlay() {
        // Seeded before the dialog is shown, so the dialog's first load already finds the three
        // prices.
        storeSkus()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // show commits asynchronously; the idle that follows runs the transaction so
        // findFragmentByTag can see the dialog.
        DonationDialog.newInstance().show(activity.supportFragmentManager, "donationDialog")
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("donationDialog") as DonationDialog
        // Prices arrive from the database off the main thread, so this polls until the last button
        // has its price before the other two are checked.
        waitFor { dialog.view?.findViewById<Button>(R.id.donation_button3)?.text?.toString() == "€19.99" }
        val view = dialog.requireView()
        assertEquals("€4.99", view.find<Button>(R.id.donation_button1).text.toString())
        assertEquals("€9.99", view.find<Button>(R.id.donation_button2).text.toString())
        // The title is MainActivity's: characters 10 to 16 ("Sticky") in the primary colour.
        val title = view.find<TextView>(R.id.donation_title_text).text as Spanned
        assertEquals("Donate to Sticky", title.toString())
        // single() fails if the title carries no ForegroundColorSpan or more than one.
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals(10, title.getSpanStart(span))
        // No Play Store here: the connection failed, so the user is not premium.
        assertEquals(false, dialog.billingViewModel.hasPremium.value)

        // Button 2 is the €9.99 SKU; the helper checks the refused launch in the repository's log.
        assertBillingFlowLaunched { view.find<Button>(R.id.donation_button2).performClick() }
        // A refused billing flow leaves the dialog on screen.
        assertTrue(dialog.isAdded)
        view.find<View>(R.id.donation_close_btn).performClick()
        idle()
        // The close button removes the fragment, so the tag no longer resolves.
        assertNull(activity.supportFragmentManager.findFragmentByTag("donationDialog"))
        // Closed, the dialog's view model is cleared and ends its billing connection.
        assertTrue(ShadowLog.getLogsForTag("BillingViewModel").any { it.msg == "onCleared" })
    }

    /** The price logged with a purchase, in either separator style. */
    @Test
    fun pricesParseWithCommaOrDotDecimals() {
        // US style: the comma groups thousands and the dot is the decimal point; the 0.001 delta
        // absorbs double rounding.
        assertEquals(1234.56, CurrencyUtils.currencyToDouble("$1,234.56", "USD"), 0.001)
        // Same amount in European style, dot grouping and comma decimals, and still 1234.56.
        assertEquals(1234.56, CurrencyUtils.currencyToDouble("€1.234,56", "EUR"), 0.001)
        assertEquals(4.99, CurrencyUtils.currencyToDouble("€4.99", "EUR"), 0.001)
    }

    @Test
    fun aPendingPurchaseChangesNothingAndABoughtDonationClosesTheDialog() {
        storeSkus()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        DonationDialog.newInstance().show(activity.supportFragmentManager, "donationDialog")
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("donationDialog") as DonationDialog
        // The repository behind the dialog's view model; calling its listener directly acts as the
        // billing library's purchase callback.
        val repository = dialog.billingViewModel.repository

        // purchaseState 4 is the pending case of the test's name: premium stays false and the
        // dialog stays added.
        repository.onPurchasesUpdated(ok(), listOf(purchase("com.sticky.support.999", state = 4)))
        idle()
        assertEquals(false, dialog.billingViewModel.hasPremium.value)
        assertTrue(dialog.isAdded)

        // purchaseState 0, bought: hasPremium turns true and the dialog dismisses itself.
        repository.onPurchasesUpdated(ok(), listOf(purchase("com.sticky.support.999", state = 0)))
        idle()
        assertEquals(true, dialog.billingViewModel.hasPremium.value)
        assertNull(activity.supportFragmentManager.findFragmentByTag("donationDialog"))
        // The bought SKU stays cached, marked as not purchasable any more.
        waitFor { canPurchase("com.sticky.support.999") == false }
        assertEquals(true, canPurchase("com.sticky.support.499"))
    }

    @Test
    fun bannerShowsPricesCollapsesOnCloseAndHidesOncePremium() {
        storeSkus()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The container carries the id that the transaction below replaces into.
        val container = FrameLayout(activity).apply { id = R.id.main_donation_fragment }
        activity.setContentView(container)
        var collapsed = 0
        var hidden = 0
        // The lambdas count collapse and hide calls; the next test passes true as the third
        // argument and gets the alternative background.
        val donation = DonationFragment.newInstance({ collapsed++ }, { hidden++ }, false)
        activity.supportFragmentManager.beginTransaction().replace(R.id.main_donation_fragment, donation).commit()
        waitFor { donation.view?.findViewById<Button>(R.id.donation_button1)?.text?.toString() == "€4.99" }
        val view = donation.requireView()
        assertEquals("€19.99", view.find<Button>(R.id.donation_button3).text.toString())
        assertEquals("Donate to Sticky", view.find<TextView>(R.id.donation_title_text).text.toString())
        // In the banner the title icon is gone.
        assertEquals(View.GONE, view.find<View>(R.id.donation_title_icon).visibility)
        // Showing the banner fires neither callback.
        assertEquals(0, collapsed + hidden)

        view.find<View>(R.id.donation_close_btn).performClick()
        // Before premium, the close button collapses the banner.
        assertEquals(1, collapsed)
        assertBillingFlowLaunched { view.find<Button>(R.id.donation_button1).performClick() }

        // The banner's own view model is private: the test buys through its repository.
        val field = DonationFragment::class.java.getDeclaredField("billingViewModel").apply { isAccessible = true }
        val viewModel = field.get(donation) as BillingViewModel
        // Buying the €4.99 SKU makes the user premium through the banner's own repository.
        viewModel.repository.onPurchasesUpdated(ok(), listOf(purchase("com.sticky.support.499", state = 0)))
        idle()
        // Premium hides the banner once, through the hide callback.
        assertEquals(1, hidden)
        view.find<View>(R.id.donation_close_btn).performClick()
        // Once premium, close hides instead of collapsing: hidden goes 1 to 2 and collapsed stays
        // 1.
        assertEquals(2, hidden)
        assertEquals(1, collapsed)
    }

    @Test
    fun alternativeBannerStartsCollapsedAndIgnoresPremiumWhenAsked() {
        storeSkus()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.main_donation_fragment })
        var collapsed = 0
        var hidden = 0
        var shown = 0
        // With these arguments the banner collapses as soon as it is shown and never calls the
        // third callback.
        val donation = DonationFragment.newInstance({ collapsed++ }, { hidden++ }, true, 1, true, { shown++ })
        activity.supportFragmentManager.beginTransaction().replace(R.id.main_donation_fragment, donation).commit()
        waitFor { donation.view?.findViewById<Button>(R.id.donation_button2)?.text?.toString() == "€9.99" }
        assertEquals(1, collapsed)
        assertEquals(0, shown)
        val background = donation.requireView().background as android.graphics.drawable.ColorDrawable
        // The alternative style paints the root view with donation_alternative_background.
        assertEquals(activity.getColor(R.color.donation_alternative_background), background.color)

        val field = DonationFragment::class.java.getDeclaredField("billingViewModel").apply { isAccessible = true }
        (field.get(donation) as BillingViewModel).hasPremium.value = true
        idle()
        // Asked to ignore premium, the banner never calls its hide callback.
        assertEquals(0, hidden)
    }

    private fun assertBillingFlowLaunched(click: () -> Unit) {
        // Clearing first means only messages logged by this click are searched.
        ShadowLog.clear()
        click()
        idle()
        val messages = ShadowLog.getLogsForTag("BillingRepository").map { it.msg }
        // The library refuses the flow (no service) and answers the purchases listener the same way.
        val disconnected = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
        // The joined message list is the failure text, so a failed check shows everything that was
        // logged.
        assertTrue(messages.toString(), messages.any { it.startsWith("launchBillingFlow: $disconnected") })
        assertTrue(messages.toString(), messages.any { it.startsWith("onPurchasesUpdated: $disconnected") })
    }

    private fun storeSkus() {
        val dao = BillingDatabase.getInstance(app).skuDetailsDAO()
        // The inserts run on a separate thread, and join blocks until all three rows are written.
        thread {
            listOf("499" to "€4.99", "999" to "€9.99", "1999" to "€19.99").forEach { (id, price) ->
                val sku = "com.sticky.support.$id"
                // The JSON repeats the row's own fields: product id, type, price, currency, title
                // and description.
                val json = """{"productId":"$sku","type":"inapp","price":"$price","price_currency_code":"EUR","title":"Support","description":"Donation"}"""
                dao.insert(AugmentedSkuDetails(true, sku, "inapp", price, "Support", "Donation", "EUR", json))
            }
        }.join()
    }

    /**
     * Runs the query on a separate thread and joins; returns null when no row has that SKU,
     * otherwise whether canPurchase is non-zero.
     */
    private fun canPurchase(sku: String): Boolean? {
        var result: Boolean? = null
        thread {
            BillingDatabase.getInstance(app).query("SELECT canPurchase FROM AugmentedSkuDetails WHERE sku = ?", arrayOf(sku))
                .use { if (it.moveToFirst()) result = it.getInt(0) != 0 }
        }.join()
        return result
    }

    /**
     * The OK result that makes onPurchasesUpdated take the purchase list.
     */
    private fun ok() = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    /**
     * The purchase token is built from the SKU, so the two SKUs bought in these tests never share
     * a token.
     */
    private fun purchase(sku: String, state: Int) = Purchase(
        """{"orderId":"GPA.1","packageName":"com.dravevex.sticky","productId":"$sku","purchaseTime":1,"purchaseState":$state,"purchaseToken":"token-$sku","acknowledged":false}""",
        "signature"
    )

    /**
     * findViewById with !!, so a missing id fails at once.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    /**
     * Runs every task already due on the paused main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 10 seconds; idling before each check delivers results that background
     * threads posted to the main looper.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // The sleep gives database and billing threads time to finish between polls.
            Thread.sleep(20)
        }
    }
}
