/*
 * Shows donation buttons whose prices and purchase actions come from a billing view model, and
 * drives the host's show, collapse and hide callbacks from premium status. newInstance stores the
 * callbacks and options in fields before the fragment is attached. onCreateView picks the layout
 * from layoutType. onViewCreated gets the view model, subscribes both observers to the view
 * lifecycle and sets the starting state. SKU details fill the buttons, and each button's listener
 * routes back to onPurchase.
 */
package app.donation.dialog

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.donation.model.AugmentedSkuDetails
import app.donation.billing.BillingViewModel
import com.dravevex.sticky.R
import com.dravevex.sticky.main.view.MainActivity
import kotlinx.coroutines.cancel

class DonationFragment: Fragment() {
    /**
     * Null until onViewCreated assigns it, so every access goes through a safe call.
     */
    private var billingViewModel: BillingViewModel? = null
    /**
     * Host callbacks are set only through newInstance. The defaults do nothing, so a fragment
     * built without it changes no visibility.
     */
    private var show: () -> Unit = {}
    private var collapse: () -> Unit = {}
    private var hide: () -> Unit = {}
    private var startCollapsed: Boolean = false
    private var layoutType: Int = TYPE_NORMAL
    /**
     * When true, premium status never triggers hide() from the observer or from the starting-state
     * check.
     */
    private var ignorePremium: Boolean = false

    private fun onPurchase(item: AugmentedSkuDetails) {
        // requireActivity() throws if the fragment is detached. Otherwise it passes the host
        // activity and the chosen item to the view model.
        billingViewModel?.makePurchase(requireActivity(), item)
    }

    /**
     * Each item's sku picks one of three buttons, which gets that item's price text and a listener
     * bound to that item. An unknown sku is skipped, so its button keeps its layout text.
     */
    private fun showPurchaseItems(items: List<AugmentedSkuDetails>) {
        items.map { item ->
            when (item.sku) {
                "com.sticky.support.499" -> {
                    requireView().findViewById<AppCompatButton>(R.id.donation_button1)
                        ?.apply {
                            text = item.price
                            setOnClickListener(
                                Donation499Listener(
                                    item,
                                    this@DonationFragment
                                )
                            )
                        }
                }
                "com.sticky.support.999" -> {
                    requireView().findViewById<AppCompatButton>(R.id.donation_button2)
                        ?.apply {
                            text = item.price
                            setOnClickListener(
                                Donation999Listener(
                                    item,
                                    this@DonationFragment
                                )
                            )
                        }
                }
                "com.sticky.support.1999" -> {
                    requireView().findViewById<AppCompatButton>(R.id.donation_button3)
                        ?.apply {
                            text = item.price
                            setOnClickListener(
                                Donation1999Listener(
                                    item,
                                    this@DonationFragment
                                )
                            )
                        }
                }
                else -> Unit
            }
        }
    }

    /**
     * The three listener classes differ only in name. Each holds its item and calls back into the
     * fragment's private onPurchase.
     */
    class Donation499Listener(
        private val item: AugmentedSkuDetails,
        private val fragment: DonationFragment
    ): View.OnClickListener {

        override fun onClick(v: View?) {
            fragment.onPurchase(item)
        }
    }

    class Donation999Listener(
        private val item: AugmentedSkuDetails,
        private val fragment: DonationFragment
    ): View.OnClickListener {

        override fun onClick(v: View?) {
            fragment.onPurchase(item)
        }
    }

    class Donation1999Listener(
        private val item: AugmentedSkuDetails,
        private val fragment: DonationFragment
    ): View.OnClickListener {

        override fun onClick(v: View?) {
            fragment.onPurchase(item)
        }
    }

    /**
     * A null or empty list is ignored, so the buttons keep their earlier text and listeners.
     */
    private val observerSkuDetails = Observer<List<AugmentedSkuDetails>?> { items ->
        if (items.isNullOrEmpty()) return@Observer

        showPurchaseItems(items)
    }

    /**
     * Only true with ignorePremium off does anything. A later false never undoes an earlier hide.
     */
    private val premiumObserver = Observer<Boolean> {
        when {
            it == true && !ignorePremium -> hide()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Any other layoutType, including unknown values, falls back to layout_donation.
        return if (layoutType == TYPE_ALTERNATIVE) {
            inflater.inflate(R.layout.layout_donation_alternative, container, false)
        } else {
            inflater.inflate(R.layout.layout_donation, container, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // A failure here is logged rather than thrown, so view teardown still finishes.
        try {
            lifecycleScope.cancel()
            billingViewModel?.purchaseSkuDetails?.removeObserver(observerSkuDetails)
            billingViewModel?.hasPremium?.removeObserver(premiumObserver)
        } catch (e:Exception) {
            Log.d(this::class.java.simpleName, e.toString())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Kept in the fragment's ViewModelStore, which ends its billing connection when the
        // fragment goes.
        billingViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)
        // Bound to viewLifecycleOwner, so the observers run only while the view exists and
        // requireView() inside them has a view.
        billingViewModel?.purchaseSkuDetails?.observe(viewLifecycleOwner, observerSkuDetails)
        billingViewModel?.hasPremium?.observe(viewLifecycleOwner, premiumObserver)

        // Initial state: hidden for premium users unless premium is ignored
        when {
            // The premium check wins over startCollapsed. If hasPremium has no value yet, the user
            // counts as non-premium here, and premiumObserver hides later if true arrives.
            billingViewModel?.hasPremium?.value == true && !ignorePremium -> hide()
            startCollapsed -> collapse()
            else -> show()
        }

        requireView().findViewById<ConstraintLayout>(R.id.main_donation)?.run {
            findViewById<AppCompatImageView>(R.id.donation_title_icon)?.visibility = View.GONE
        }

        requireView().findViewById<ConstraintLayout>(R.id.main_donation)?.run {
            findViewById<AppCompatTextView>(R.id.donation_title_text)?.text = MainActivity.getDonationTitle(requireContext())
        }

        // Closing hides for premium users and collapses for everyone else, whatever ignorePremium
        // says.
        requireView().findViewById<AppCompatImageView>(R.id.donation_close_btn)?.setOnClickListener {
            if (billingViewModel?.hasPremium?.value == true) hide() else collapse()
        }
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_ALTERNATIVE = 1

        /**
         * startCollapsed defaults to true here, while the field defaults to false. Fragments made
         * here therefore start collapsed unless the caller says otherwise.
         */
        fun newInstance(
            collapse: () -> Unit,
            hide: () -> Unit,
            startCollapsed: Boolean = true,
            layoutType: Int = TYPE_NORMAL,
            ignorePremium: Boolean = false,
            show: () -> Unit = {},
        ) = DonationFragment().apply {
            this.show = show
            this.collapse = collapse
            this.hide = hide
            this.startCollapsed = startCollapsed
            this.layoutType = layoutType
            this.ignorePremium = ignorePremium
        }
    }
}
