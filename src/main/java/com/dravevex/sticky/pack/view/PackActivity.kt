/*
 * Shows one sticker pack passed in the "pack" intent extra, loads its stickers through
 * PackViewModel and lets the user add the pack to WhatsApp. onCreate reads the pack, starts
 * observing the sticker list and logs the opening event; each emitted list goes to showPack, which
 * fills the header, builds the StickerPack and its JSON list, and installs a one-time layout
 * listener that sizes the grid and calls onViewLoaded. The share button writes the sticker image
 * files, hands the pack to WhatsApp and sets isDownloading, so the next checkPack can log the
 * finished download. Donation banners and the timed donation dialog are shown only while
 * hasPremium() is false.
 */
package com.dravevex.sticky.pack.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.dravevex.sticky.R
import com.dravevex.sticky.main.view.MainActivity
import com.dravevex.sticky.profile.view.ProfileActivity
import com.google.android.material.snackbar.Snackbar
import app.api.model.PackApi
import app.api.model.StickerApi
import app.donation.billing.BillingViewModel
import app.donation.dialog.DonationDialog
import app.donation.dialog.DonationFragment
import app.ui.sticker.StickerAdapter
import app.pack.viewmodel.PackViewModel
import app.analytics.AnalyticsEvents
import app.analytics.LogParam
import app.analytics.TimeUtils
import app.analytics.checkInternet
import app.analytics.NumberFormatter.formatCounter
import app.analytics.setGridSpan
import app.analytics.showCustomDialog
import app.sticker.util.BaseActivity
import app.sticker.util.StickerPack
import app.sticker.util.StickerPackBuilder
import app.sticker.util.WhatsAppHelper
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File

class PackActivity : BaseActivity() {
    /**
     * Null until onCreate gets past the extra check; while it is null, hasPremium() reads as
     * false.
     */
    private var billingViewModel: BillingViewModel? = null
    /**
     * Taken from the intent in onCreate. If that extra is missing, onCreate finishes before this
     * is set.
     */
    private lateinit var pack: PackApi
    private lateinit var sharedPref: SharedPreferences
    private lateinit var packStickersAdapter: StickerAdapter
    /**
     * Set in showPack only after a non-empty sticker list arrives. checkPack reads its identifier,
     * and that read is safe only because the layout listener that leads to checkPack is added
     * after this assignment.
     */
    private lateinit var stickerPack: StickerPack
    /**
     * Set to true after the pack is handed to WhatsApp. checkPack logs the finished download only
     * while this is true, and then always clears it.
     */
    private var isDownloading = false
    private var donationDialog: DonationDialog? = null
    private lateinit var vm: PackViewModel
    /**
     * Kept in a field so the listener can remove itself from the view tree observer once it has
     * run.
     */
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * Filled once in onCreate with the pack id, name and sticker count, then added to every
     * analytics event this screen logs.
     */
    private val logParams = arrayListOf<LogParam>()

    /**
     * Passed to DonationFragment as its first callback. It swaps the full banner for the small
     * one, or hides both when premium is active.
     */
    private fun collapseDonation() {
        if (!hasPremium()) {
            findViewById<FragmentContainerView>(R.id.main_donation_fragment)?.isVisible = false
            findViewById<View>(R.id.main_donation_small)?.isVisible = true
        } else {
            hideDonation()
        }
    }

    private fun hideDonation() {
        findViewById<FragmentContainerView>(R.id.main_donation_fragment)?.isVisible = false
        findViewById<View>(R.id.main_donation_small)?.isVisible = false
    }

    /**
     * The result is false both while billingViewModel is null and while its premium value is not
     * yet set.
     */
    private fun hasPremium() =
        billingViewModel?.hasPremium?.value == true

    /**
     * showClose is passed to the fragment. onCreate passes true; a tap on the small banner uses
     * the default false. A failed fragment transaction is logged and skipped, so the banners keep
     * their last visibility.
     */
    private fun showDonation(showClose: Boolean = false) {
        try {
            if (!hasPremium()) {
                val donation =
                    DonationFragment.newInstance(
                        { collapseDonation() },
                        { hideDonation() },
                        showClose
                    )
                supportFragmentManager.beginTransaction().replace(
                    R.id.main_donation_fragment,
                    donation
                ).commit()
                findViewById<FragmentContainerView>(R.id.main_donation_fragment)?.isVisible = true
                findViewById<View>(R.id.main_donation_small)?.isVisible = false
            } else {
                hideDonation()
            }
        } catch (e: Exception) {
            Log.d(PackActivity::class.java.simpleName, e.toString())
        }
    }

    /**
     * A single observer instance, so onDestroy can remove it. Every list that is emitted reruns
     * showPack in full.
     */
    private val observerStickers = Observer<List<StickerApi>> { stickers ->
        lifecycleScope.launch {
            showPack(stickers)
        }
    }

    /**
     * Shows the donation dialog at most once per interval. The interval is measured in whatever
     * units TimeUtils.getTime returns.
     */
    override fun showDonationDialog() {
        try {
            if (hasPremium()) return

            // When the key is missing, this stays 0 even after the current time is stored, so the
            // first check compares against the full current time value.
            var donationDialogTimestamp: Long = 0
            if (sharedPref.contains("donationDialogTimestamp")) {
                donationDialogTimestamp =
                    sharedPref.getLong("donationDialogTimestamp", 0)
            } else {
                sharedPref.edit()
                    .putLong("donationDialogTimestamp", TimeUtils.getTime())
                    .apply()
            }

            val interval: Long = 90
            // Example: with 100 stored and getTime() returning 150, the difference is 50, which is
            // below 90, so nothing happens. At 190 the difference is 90, so the dialog shows and
            // 190 is stored.
            if (TimeUtils.getTime() - donationDialogTimestamp >= interval) {
                sharedPref.edit()
                    .putLong("donationDialogTimestamp", TimeUtils.getTime())
                    .apply()

                // Dismisses any dialog that is already open, so only one instance is ever shown.
                donationDialog?.dismiss()
                donationDialog = DonationDialog.newInstance()
                donationDialog?.show(supportFragmentManager, "donationDialog")
            }
        } catch (e: Exception) {
            Log.d(PackActivity::class.java.simpleName, e.toString())
        }
    }

    /**
     * Updates the share button to match whether WhatsApp already lists this pack. If WhatsApp is
     * not installed, it hides the button and shows an indefinite error snackbar instead.
     */
    override suspend fun checkPack() {
        if (WhatsAppHelper.hasWhatsAppInstalled(this@PackActivity)) {
            findViewById<LinearLayoutCompat>(R.id.pack_share_btn)?.let { button ->
                val isWhitelisted = WhatsAppHelper.isWhitelisted(
                    this@PackActivity,
                    stickerPack.identifier
                )
                if (isWhitelisted) {
                    button.isEnabled = false
                    button.background = ContextCompat.getDrawable(
                        this@PackActivity,
                        R.drawable.sp_button_share_disabled
                    )
                    (findViewById<AppCompatTextView>(R.id.pack_share_btn_text))?.text =
                        getString(
                            R.string.already_saved_whatsapp
                        )

                    // The pack is whitelisted and a share was started from this screen, so the
                    // download is counted as finished. The download is recorded once, and the
                    // finished event is logged with export=whatsapp ahead of the shared params.
                    if (isDownloading) {
                        vm.recordPackDownload(pack.packId)

                        val params = arrayListOf(
                            LogParam("export", "whatsapp")
                        )
                        params.addAll(logParams)

                        AnalyticsEvents.logEvent(
                            this,
                            "pk_cl_download_finished",
                            *params.toTypedArray()
                        )
                    }
                } else {
                    button.isEnabled = true
                    button.background = ContextCompat.getDrawable(
                        this@PackActivity,
                        R.drawable.sp_button_share_enabled
                    )
                    (findViewById<AppCompatTextView>(R.id.pack_share_btn_text))?.text =
                        getString(R.string.save_to_whatsapp)
                }
                isDownloading = false
                button.isVisible = true
            }
        } else {
            findViewById<LinearLayoutCompat>(R.id.pack_share_btn)?.isVisible = false
            hideLoading()
            findViewById<ConstraintLayout>(R.id.pack_main)?.let { layout ->
                Snackbar.make(
                    layout,
                    R.string.whatsapp_error,
                    Snackbar.LENGTH_INDEFINITE
                ).show()
            }
        }
    }

    /**
     * Runs from the grid's layout listener, after stickerPack exists. It refreshes the button
     * state before hiding the spinner and logging the stickers-shown event.
     */
    suspend fun onViewLoaded() {
        checkPack()
        hideLoading()

        AnalyticsEvents.logEvent(this, "pk_pr_stickers", *logParams.toTypedArray())
    }

    suspend fun showPack(stickers: List<StickerApi>) {
        findViewById<AppCompatTextView>(R.id.pack_name)?.text = pack.name
        // With no author id, the author label is hidden and the info row gets no click handler.
        // With an id but no user name, the label shows the anonymous string.
        if (pack.authId.isNullOrBlank()) {
            findViewById<AppCompatTextView>(R.id.pack_author)?.isVisible = false
        } else {
            findViewById<AppCompatTextView>(R.id.pack_author)?.text =
                if (pack.userName.isNullOrBlank()) getString(R.string.anonymous) else pack.userName
            findViewById<LinearLayoutCompat>(R.id.pack_info)?.setOnClickListener {
                goToUserPacks(pack.authId)
            }
        }

        // The counter view shows pack.downloads, which is formatted by formatCounter. It is hidden
        // when the count is 0 or negative.
        if (pack.downloads > 0) {
            findViewById<AppCompatTextView>(R.id.counter_text)?.text =
                formatCounter(pack.downloads)
            findViewById<View>(R.id.pack_like_counter)?.isVisible = true
        } else {
            findViewById<View>(R.id.pack_like_counter)?.isVisible = false
        }

        // An empty list stops here, before stickerPack is built. Retry observes the same LiveData
        // again with the same observer, and cancel goes back.
        if (stickers.isEmpty()) {
            hideLoading()
            showCustomDialog(
                R.string.dialog_ops_title,
                R.string.dialog_no_stickers_message,
                { onBackPressed() },
                {
                    checkInternet {
                        vm.getStickersByPackID(pack.packId)
                            .observe(this, observerStickers)
                    }
                },
                R.string.cancel,
                R.string.retry
            )
            return
        }

        val pathStickerImages =
            File(filesDir, "stickers_asset/" + pack.packId)
        // mkdirs also creates stickers_asset when it is missing, and returns false without
        // throwing when the folder already exists.
        pathStickerImages.mkdirs()

        // Builds the pack description from the API data and the sticker folder, then writes the
        // pack list JSON under filesDir.
        stickerPack = StickerPackBuilder.createStickerPack(
            pack,
            stickers,
            pathStickerImages
        )
        StickerPackBuilder.createStickerPackListJson(
            stickerPack,
            filesDir
        )

        packStickersAdapter = StickerAdapter(stickers)

        findViewById<RecyclerView>(R.id.pack_stickers_recyclerView)?.let { recyclerView ->
            recyclerView.adapter = packStickersAdapter
            // A global layout listener runs only after the RecyclerView has a measured size, which
            // the grid span calculation depends on. The listener removes itself after onViewLoaded
            // returns.
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                lifecycleScope.launch {
                    val sizeForSticker =
                        recyclerView.resources.getDimensionPixelSize(R.dimen.sticker_size)
                    val padding =
                        recyclerView.resources.getDimensionPixelSize(R.dimen.sticker_margin)
                    recyclerView.setGridSpan(sizeForSticker, padding)
                    onViewLoaded()

                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(
                        layoutListener
                    )
                }
            }

            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                layoutListener
            )
        }

        // The click passes, in order, through the internet check, the sticker-count check, and
        // then a coroutine that writes the image files before WhatsApp is asked to add the pack.
        findViewById<LinearLayoutCompat>(R.id.pack_share_btn)?.setOnClickListener {
            checkInternet {
                checkShareToWhatsApp(stickers.size) {
                    lifecycleScope.launch {
                        showLoading()

                        StickerPackBuilder.getStickerApiImageFile(
                            pathStickerImages,
                            stickers,
                        )

                        hideLoading()

                        addStickerPackToWhatsApp(
                            stickerPack.identifier,
                            stickerPack.name
                        )

                        val params = arrayListOf(
                            LogParam("export", "whatsapp")
                        )
                        params.addAll(logParams)

                        AnalyticsEvents.logEvent(
                            this@PackActivity,
                            "pk_cl_download",
                            *params.toTypedArray()
                        )

                        // Set only after the add request. The next checkPack then logs the
                        // finished download if WhatsApp now lists the pack.
                        isDownloading = true
                    }
                }
            }
        }
    }

    /**
     * Example: 31 stickers shows the limit dialog, and only its second action runs share. 30 or
     * fewer stickers runs share right away.
     */
    fun checkShareToWhatsApp(size: Int, share: () -> Unit) {
        if (size > 30) {
            showCustomDialog(
                R.string.dialog_ops_title,
                R.string.dialog_sticker_limit_message,
                { },
                { share.invoke() }
            )
        } else {
            share.invoke()
        }
    }

    /**
     * Opens ProfileActivity for the author after the internet check. authId may be null, and it is
     * passed through unchanged.
     */
    private fun goToUserPacks(authId: String?) {
        checkInternet {
            val intent = Intent(this, ProfileActivity::class.java)
            intent.putExtra("auth_id", authId)
            intent.putExtra("from", "pack")
            startActivity(intent)
        }
    }

    private fun hideLoading() {
        findViewById<ProgressBar>(R.id.pack_progress)?.isVisible = false
    }

    private fun showLoading() {
        findViewById<ProgressBar>(R.id.pack_progress)?.isVisible = true
    }

    /**
     * The close event is logged after the back navigation has been started.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AnalyticsEvents.logEvent(this, "pk_cl_close", *logParams.toTypedArray())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pack)
        showLoading()

        findViewById<AppCompatImageView>(R.id.pack_nav)?.setOnClickListener {
            onBackPressed()
        }

        // Without a "pack" extra the activity closes at once. vm and pack then stay unset, which
        // onDestroy's catch absorbs.
        if (!intent.hasExtra("pack")) {
            finish()
            return
        }

        sharedPref = getSharedPreferences("Pack", Context.MODE_PRIVATE)
        // A present extra that reads back as null falls back to an empty PackApi.
        pack = intent.getParcelableExtra("pack") ?: PackApi()

        // The billing view model is kept in the ViewModelStore, which ends its connection when
        // the activity finishes. Calling the factory directly skips the store, so each activity
        // creation builds a new vm.
        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)

        // Every emitted sticker list reaches observerStickers, and from there showPack, while this
        // activity is at least started.
        vm = defaultViewModelProviderFactory.create(PackViewModel::class.java)
        vm.getStickersByPackID(pack.packId)
            .observe(this, observerStickers)

        logParams.add(LogParam("id", pack.packId))
        logParams.add(LogParam("name", pack.name.orEmpty()))
        logParams.add(LogParam("sticker_count", pack.stickers.toString()))
        AnalyticsEvents.logEvent(
            this,
            "pk_pr",
            *logParams.toTypedArray()
        )

        // Reads the premium value once at creation time. If it is not premium, the small banner
        // gets its title and click handler, and the full banner opens with a close option.
        if (hasPremium()) {
            findViewById<View>(R.id.main_donation_small)?.isVisible = false
            findViewById<FragmentContainerView>(R.id.main_donation_fragment)?.isVisible = false
        } else {
            findViewById<View>(R.id.main_donation_small)?.findViewById<AppCompatTextView>(R.id.donation_title_text)?.text =
                MainActivity.getDonationTitle(this)

            findViewById<View>(R.id.main_donation_small)?.setOnClickListener {
                showDonation()
            }
            showDonation(true)
        }
    }

    /**
     * The try block covers the case where onCreate finished early and vm or pack was never set.
     * That access throws, the error is caught and logged, and the remaining steps are skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            lifecycleScope.cancel()
            vm.viewModelScope.cancel()
            vm.getStickersByPackID(pack.packId)
                .removeObserver(observerStickers)
        } catch (e: Exception) {
            Log.d(PackActivity::class.java.simpleName, e.toString())
        }
    }
}
