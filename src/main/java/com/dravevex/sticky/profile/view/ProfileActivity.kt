/*
 * Shows a public user profile. The activity reads an auth id from its launch intent and loads that
 * user's packs through UserApiViewModel inside lifecycleScope. It then fills in the avatar, the
 * name and the pack grid, and logs a view event. If the auth id is missing, the activity finishes
 * at once. A donation panel is shown expanded, collapsed or hidden, depending on the premium value
 * in BillingViewModel. Tapping a pack opens PackActivity, and a nested global-layout listener sets
 * the grid's column span after layout.
 */
package com.dravevex.sticky.profile.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.api.model.PackApi
import app.donation.billing.BillingViewModel
import app.donation.dialog.DonationFragment
import app.ui.adapter2.PackAdapter
import app.ui.adapter2.PackAdapter.PackListener
import app.api.request.UserPacksModel
import app.profile.viewmodel.UserApiViewModel
import app.analytics.LogParam
import app.analytics.checkInternet
import app.analytics.logEvent
import app.analytics.setGridSpan
import com.dravevex.sticky.R
import com.dravevex.sticky.main.view.MainActivity
import com.dravevex.sticky.pack.view.PackActivity
import com.dravevex.sticky.util.view.CircularImageView
import com.squareup.picasso.Picasso
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ProfileActivity : AppCompatActivity(), PackListener {

    private lateinit var vm: UserApiViewModel
    private lateinit var packLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
    /**
     * Holds the FROM extra, or an empty string when it is absent; it is only sent as a parameter
     * of the profile view event.
     */
    private var from = ""

    /**
     * PACK is the extra key used when starting PackActivity. AUTH_ID and FROM are the keys read
     * from this activity's own intent.
     */
    companion object {
        const val PACK = "pack"
        const val AUTH_ID = "auth_id"
        const val FROM = "from"
    }

    /**
     * Stays null until onCreate assigns it, and hasPremium treats null as not premium.
     */
    private var billingViewModel: BillingViewModel? = null

    /**
     * The two lambdas let the fragment collapse or hide the panel through this activity. Any
     * exception thrown while building or committing the fragment is logged at debug level and
     * otherwise ignored, so the views keep their previous visibility.
     */
    private fun showDonation(auto: Boolean = false) {
        try {
            if (!hasPremium()) {
                val fragment = DonationFragment.newInstance(
                    { collapseDonation() },
                    { hideDonation() },
                    auto
                )
                supportFragmentManager.beginTransaction().replace(R.id.main_donation_fragment, fragment).commit()

                findViewById<FragmentContainerView>(R.id.main_donation_fragment)?.visibility =
                    View.VISIBLE
                findViewById<View>(R.id.main_donation_small)?.visibility = View.GONE
            } else {
                hideDonation()
            }
        } catch (e: Exception) {
            Log.d(ProfileActivity::class.java.simpleName, e.toString())
        }
    }

    /**
     * Runs inside the coroutine started in onCreate, so the progress bar stays visible until this
     * method reaches its last step.
     */
    fun showUserPacks(userPacks: UserPacksModel) {
        findViewById<CircularImageView>(R.id.profile_image)?.also { profileImage ->
            userPacks.profileImage?.let {
                Picasso.get().load(Uri.parse(it))
                    .apply { placeholder(R.drawable.ic_loading_animated) }
                    .into(profileImage, null)
            }
        }
        findViewById<AppCompatTextView>(R.id.profile_name)?.also { name ->
            name.text = userPacks.userName.orEmpty()
        }
        findViewById<RecyclerView>(R.id.profile_pack_grid)?.also { packs ->
            packs.adapter = PackAdapter(userPacks.packs, this)
            // The listener is kept in a field so that PackLayoutListener can remove this exact
            // instance later.
            packLayoutListener = PackLayoutListener(packs, this, userPacks)
            packs.viewTreeObserver.addOnGlobalLayoutListener(packLayoutListener)
        }
        // A missing user name shows as empty text on screen but is logged as the localized
        // anonymous string.
        logEvent(
            "publicprofile_pr",
            LogParam("name", userPacks.userName ?: getString(R.string.anonymous)),
            LogParam("from", from)
        )
        hideLoading()
    }

    /**
     * Swaps the full fragment for the small banner, unless premium has become true, in which case
     * both are hidden.
     */
    private fun collapseDonation() {
        if (!hasPremium()) {
            findViewById<FragmentContainerView>(R.id.main_donation_fragment)?.visibility = View.GONE
            findViewById<View>(R.id.main_donation_small)?.visibility = View.VISIBLE
        } else {
            hideDonation()
        }
    }

    /**
     * Returns false when the view model is absent or its value has not been set yet.
     */
    private fun hasPremium() =
            billingViewModel?.hasPremium?.value ?: false

    private fun hideDonation() {
        findViewById<FragmentContainerView>(R.id.main_donation_fragment)?.visibility = View.GONE
        findViewById<View>(R.id.main_donation_small)?.visibility = View.GONE
    }

    private fun hideLoading() {
        findViewById<ProgressBar>(R.id.profile_progress)?.visibility = View.GONE
    }

    private fun showLoading() {
        findViewById<ProgressBar>(R.id.profile_progress)?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        showLoading()

        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

        // Calling the factory directly makes a new instance on every onCreate, which is not stored
        // in the activity's view-model store.
        vm = defaultViewModelProviderFactory.create(UserApiViewModel::class.java)

        from = intent.getStringExtra(FROM) ?: ""

        // The elvis applies to the result of also, so finish runs only when the AUTH_ID extra is
        // null.
        intent.getStringExtra(AUTH_ID)?.also { authId ->
            lifecycleScope.launch {
                val userPacks = vm.getUserPacksById(authId)
                showUserPacks(
                    userPacks
                )
            }
        } ?: finish()

        findViewById<AppCompatImageView>(R.id.profile_back_btn)?.setOnClickListener {
            finish()
            logEvent("publicprofile_cl_x")
        }

        // The premium state is read once here, at creation time.
        if (hasPremium()) {
            findViewById<View>(R.id.main_donation_small)?.visibility = View.GONE
            findViewById<FragmentContainerView>(R.id.main_donation_fragment)?.visibility = View.GONE
        } else {
            findViewById<View>(R.id.main_donation_small)?.also { donation ->
                donation.findViewById<AppCompatTextView>(R.id.donation_title_text)?.text =
                    MainActivity.getDonationTitle(
                        this
                    )
                donation.setOnClickListener { showDonation() }
            }
            // The panel opens expanded straight away, with auto set to true; later taps on the
            // small banner reopen it with auto set to false.
            showDonation(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the lifecycle scope's coroutines, including any user-pack load that is still
        // running.
        lifecycleScope.cancel()
    }

    override fun onPackSelected(pack: PackApi) {
        // Navigation and the click event both run only inside the block passed to checkInternet.
        checkInternet { 
            startActivity(
                Intent(
                    this,
                    PackActivity::class.java
                ).apply {
                    putExtra(
                        PACK,
                        pack
                    )
                }
            )
            logEvent(
                "publicprofile_cl_pack",
                LogParam("id", pack.packId),
                LogParam("name", pack.name.orEmpty())
            )
        }
    }

    // Sizes the pack grid once the list has been laid out, then stops listening.
    private class PackLayoutListener(
        val view: RecyclerView,
        private val activity: ProfileActivity,
        private val userPacks: UserPacksModel,
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The span is applied inside a coroutine on the activity's scope, so it is skipped
            // once that scope has been cancelled.
            activity.lifecycleScope.launch {
                view.setGridSpan(
                    view.resources.getDimensionPixelSize(
                        R.dimen.pack_item_width
                    ),
                    view.resources.getDimensionPixelSize(R.dimen.pack_item_margin)
                )
                // Removes the instance stored in the activity's field, which is the one that was
                // added in showUserPacks.
                view.viewTreeObserver.removeOnGlobalLayoutListener(activity.packLayoutListener)
            }
        }
    }
}
