/*
 * Hosts the app's main screen. It requests storage permission, builds an AppStartupViewModel and a
 * BillingViewModel, and then, in a coroutine, initialises the API and user, swaps the splash for
 * an EditorFragment and routes Firebase dynamic links to PackActivity or ProfileActivity. The
 * donation area has two views: a full DonationFragment container and a small banner. showDonation,
 * collapseDonation and hideDonation switch between them, and showDonation and collapseDonation
 * first ask hasPremium, which reads the billing view model.
 */
package com.dravevex.sticky.main.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.api.model.StickerApi
import app.donation.billing.BillingViewModel
import app.donation.dialog.DonationDialog
import app.donation.dialog.DonationFragment
import editor.fragment.EditorFragment
import app.startup.AppStartupViewModel
import app.sticker.userpack.UserPackApiModel
import app.analytics.checkInternet
import app.analytics.FragmentTransactions.clearStack
import app.analytics.hasInternet
import com.dravevex.sticky.R
import com.dravevex.sticky.pack.view.PackActivity
import com.dravevex.sticky.profile.view.ProfileActivity
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    /**
     * Both storage permissions are requested together, but only WRITE_EXTERNAL_STORAGE is checked
     * before asking, and its result sits at index 0 of grantResults.
     */
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    private var permissionAccepted = false

    /**
     * Starts true, so the first showDonation call that uses the default opens collapsed. That call
     * clears the flag, and later default calls open expanded.
     */
    private var isFirstSession: Boolean = true

    // The views of activity_main that the code reads by id.
    private val main_fragment_container: View? get() = findViewById(R.id.main_fragment_container)
    private val main_splash: View? get() = findViewById(R.id.main_splash)
    private val main_donation_fragment: View? get() = findViewById(R.id.main_donation_fragment)
    private val main_donation_small: View? get() = findViewById(R.id.main_donation_small)

    companion object {

        // Held in the companion, so it outlives a single activity instance; showDonationDialog
        // dismisses whatever it holds before replacing it.
        private var donationDialog: DonationDialog? = null

        const val PACK = "pack"

        // The title string must be at least 16 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        fun getDonationTitle(context: Context): SpannableStringBuilder = with(context) {
            val donationTitle = getString(R.string.donation_title)
            val enColor = ContextCompat.getColor(this, R.color.colorPrimary)

            // highlights characters 10 until 16 of the title
            val ssb = SpannableStringBuilder(donationTitle)
            // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at index 16 take the colour, while text
            // inserted at index 10 does not.
            ssb.setSpan(ForegroundColorSpan(enColor), 10, 16, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            return ssb
        }

    }

    private var billingViewModel: BillingViewModel? = null

    /**
     * A null view model and a LiveData value not yet set both count as no premium. The return
     * inside run exits hasPremium itself, not just the elvis branch.
     */
    private fun hasPremium(): Boolean {
        val premium: Boolean = billingViewModel?.hasPremium?.value ?: run {
            return false
        }
        return premium
    }

    /**
     * Shows the dialog only to non-premium users; any exception while showing is logged and
     * swallowed.
     */
    fun showDonationDialog() {
        try {
            if (!hasPremium()) {
                donationDialog?.dismiss()
                donationDialog = DonationDialog.newInstance()

                donationDialog?.show(
                    supportFragmentManager,
                    "donationDialog"
                )
            }
        } catch (e: Exception) {
            Log.d(MainActivity::class.java.simpleName, e.toString())
        }
    }

    /**
     * Replaces the container with a new DonationFragment whose first callback collapses to the
     * banner and whose second hides both views; with premium it hides everything instead. Example:
     * the banner click passes false, so the fragment opens collapsed, yet the call still sets
     * isFirstSession to false.
     */
    fun showDonation(expanded: Boolean = !isFirstSession) {
        try {
            if (!hasPremium()) {
                val donation = DonationFragment.newInstance({
                    collapseDonation()
                }, {
                    hideDonation()
                }, expanded)
                isFirstSession = false
                supportFragmentManager.beginTransaction().replace(R.id.main_donation_fragment, donation).commit()
                main_donation_fragment?.visibility = View.VISIBLE
                main_donation_small?.visibility = View.GONE
            }else{
                hideDonation()
            }
        } catch (e: Exception) {
            Log.d(MainActivity::class.java.simpleName, e.toString())
        }
    }

    /**
     * Visibility is not changed here; the container and banner switch only when the fragment
     * invokes the last callback. No hasPremium check is made, and the caller's flag is forwarded
     * to the fragment. The collapse and hide callbacks both hide every donation view before
     * running the caller's own handler.
     */
    fun showDonationAlternative(collapseAlt: () -> Unit, hideAlt: () -> Unit, showAlt: () -> Unit, startCollapsed: Boolean = false, hasPremium: Boolean = false) {
        try {
            val donation = DonationFragment.newInstance({
                hideDonation()
                collapseAlt()
            }, {
                hideDonation()
                hideAlt()
            }, startCollapsed, DonationFragment.TYPE_ALTERNATIVE, hasPremium, {
                main_donation_fragment?.visibility = View.VISIBLE
                main_donation_small?.visibility = View.GONE
                showAlt()
            })
            supportFragmentManager.beginTransaction().replace(R.id.main_donation_fragment, donation).commit()
        } catch (e: Exception) {
            Log.d(MainActivity::class.java.simpleName, e.toString())
        }
    }

    /**
     * Unless keepStackOnExit is set, the back stack is cleared first, so the editor becomes the
     * only screen in the container. commitAllowingStateLoss lets this run from onCreate's
     * coroutine even after state has been saved, at the cost that the commit may be lost on
     * restore.
     */
    fun showEditor(singleImage: Uri?, keepStackOnExit: Boolean = false, pack: UserPackApiModel? = null, packSticker: StickerApi? = null) {

        if (!keepStackOnExit) {
            clearStack(supportFragmentManager)
        }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.main_fragment_container, EditorFragment.newInstance(singleImage, keepStackOnExit, pack, packSticker))
            .commitAllowingStateLoss()
        // onCreate relies on this call to take the splash off screen.
        main_fragment_container?.visibility = View.VISIBLE
        main_splash?.visibility = View.GONE

    }

    private lateinit var vm: AppStartupViewModel

    /**
     * Hides the full fragment and shows the small banner, whose click reopens it through
     * showDonation(false); premium users get both views hidden. Only this method makes the banner
     * visible again.
     */
    private fun collapseDonation() {
        if (!hasPremium()) {
            main_donation_fragment?.visibility = View.GONE
            main_donation_small?.visibility = View.VISIBLE
        } else {
            hideDonation()
        }
    }

    /**
     * The pack is looked up inside the block passed to checkInternet.
     */
    private fun deepLinkPack(packId: String) {
        checkInternet {
            lifecycleScope.launch {
                // getPackById receives the continuation and either returns the result directly or
                // returns COROUTINE_SUSPENDED and resumes the continuation later; a null pack
                // opens nothing.
                val pack = kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn { vm.getPackById(packId, it) }
                pack?.let {
                    val i = Intent(this@MainActivity, PackActivity::class.java)
                    i.putExtra(PACK, pack)
                    startActivity(i)
                }
            }
        }
    }

    /**
     * The id is sent under auth_id, and the origin is marked as home.
     */
    private fun deepLinkProfile(authId: String) {
        checkInternet {
            val intent = Intent(this@MainActivity, ProfileActivity::class.java).apply {
                putExtra("auth_id", authId)
                putExtra("from", "home")
            }
            startActivity(intent)
        }
    }

    /**
     * Reads the link carried by the launching intent. The checks run in order and match anywhere
     * in the whole link, ignoring case, so a link containing both words goes to the profile.
     * Example: a link whose path ends in /packs/abc42 contains packs, so its last path segment
     * abc42 becomes the pack id.
     */
    fun checkDynamicLinks() {
        try {
            FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener { pendingDynamicLinkData: PendingDynamicLinkData? ->
                    val deepLink = pendingDynamicLinkData?.link
                    deepLink?.let {
                        val link = deepLink.toString()
                        when {
                            link.contains("creators", true) -> {
                                val profileId = deepLink.lastPathSegment
                                profileId?.let {
                                    deepLinkProfile(profileId)
                                }
                            }
                            link.contains("packs", true) -> {
                                val packId = deepLink.lastPathSegment
                                packId?.let {
                                    deepLinkPack(packId)
                                }
                            }
                        }
                    }
                }
                .addOnFailureListener { e ->
                    Log.d(this::class.java.simpleName, e.toString())
                }
        } catch (e: Exception) {
            Log.d(MainActivity::class.java.simpleName, e.toString())
        }
    }

    /**
     * Request code 1 ties this request to the matching branch in onRequestPermissionsResult.
     */
    private fun getPermissions() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 1)
        } else {
            permissionAccepted = true
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // API 21 and below skip the runtime request and count the permission as granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getPermissions()
        } else {
            permissionAccepted = true

        }

        // Calling the factory directly bypasses the ViewModelStore, so each onCreate gets a fresh
        // vm that is not kept across recreation and is never cleared by the framework. The billing
        // view model is kept in the store, which ends its connection when the activity finishes.
        vm = defaultViewModelProviderFactory.create(AppStartupViewModel::class.java)
        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

        // initApi runs only inside the block given to hasInternet. After that, initUser runs, then
        // the editor replaces the splash, and dynamic links are read last, so any activity they
        // start opens above the editor.
        lifecycleScope.launch {

            this@MainActivity.hasInternet {
                vm.initApi()
            }

            vm.initUser()

            showEditor(null)

            checkDynamicLinks()
        }

        // The banner's title view is looked up inside the small donation view rather than the
        // activity root.
        main_donation_small?.findViewById<AppCompatTextView>(R.id.donation_title_text)?.let {
            it.text = getDonationTitle(this)
        }

        main_donation_small?.setOnClickListener {
            showDonation(false)
        }

        val shared = getSharedPreferences("Main", Context.MODE_PRIVATE)

        // Only the key's presence is checked. The first launch just writes it, so the dialog
        // appears from the second launch onward. A recreated activity gets its dialog back from
        // the fragment manager.
        if (savedInstanceState == null && shared.contains("firstSession")) {
            showDonationDialog()
        } else {
            shared.edit().putBoolean("firstSession", false).apply()
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            lifecycleScope.cancel()
            // vm's scope is cancelled by hand because vm lives outside the ViewModelStore; a
            // failure in either cancel is only logged.
            vm.viewModelScope.cancel()
        } catch (e: Exception) {
            Log.d(MainActivity::class.java.simpleName, e.toString())

        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Any result other than a grant for the first requested permission closes the
            // activity, and so does an empty array from an interrupted request.
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionAccepted = true
            } else {
                finish()
            }
        }
    }

    /**
     * Hides both donation views without a premium check; the fragment stays attached, only its
     * container is hidden.
     */
    private fun hideDonation() {
        main_donation_fragment?.visibility = View.GONE
        main_donation_small?.visibility = View.GONE
    }

}
