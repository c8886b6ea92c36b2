/*
 * Shows a donation dialog that lists purchase options from a BillingViewModel and closes itself
 * once premium is held. In onViewCreated it fetches the view model, observes the SKU-details list
 * and the premium flag with the view lifecycle, and wires the title and close button. Each
 * non-empty SKU list fills up to three buttons with prices and click handlers, which call
 * onPurchase to start the billing flow. A TRUE premium value, whether already present or delivered
 * later, dismisses the dialog. onDestroyView cancels the lifecycle scope and removes both
 * observers.
 */
package app.donation.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;

import app.resources.ids.ResourceIds;
import app.donation.model.AugmentedSkuDetails;
import app.donation.billing.BillingViewModel;
import com.dravevex.sticky.R;
import com.dravevex.sticky.main.view.MainActivity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScopeKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class DonationDialog extends DialogFragment {
    public static final DonationDialogFactory Companion = new DonationDialogFactory();

    /**
     * The form Kotlin callers use: DonationDialog.newInstance().
     */
    public static DonationDialog newInstance() {
        return Companion.newInstance();
    }

    /**
     * Null until onViewCreated runs; every use checks for null, so onPurchase before then does
     * nothing.
     */
    public BillingViewModel billingViewModel;

    public final Observer<List<AugmentedSkuDetails>> observerSkuDetails = new Observer<List<AugmentedSkuDetails>>() {
        @Override
        public final void onChanged(List<AugmentedSkuDetails> items) {
            // Null counts as empty, so neither a null nor an empty list touches the buttons, and
            // the prices shown last stay in place.
            boolean isEmpty;
            if (items != null) {
                isEmpty = items.isEmpty();
            } else {
                isEmpty = true;
            }
            if (!isEmpty) {
                DonationDialog.this.showPurchaseItems(items);
            }
        }
    };
    public final Observer<Boolean> premiumObserver = new Observer<Boolean>() {
        @Override
        public final void onChanged(Boolean it) {
            // areEqual is null-safe: null or FALSE leaves the dialog open, and only TRUE dismisses
            // it.
            if (Intrinsics.areEqual(it, Boolean.TRUE)) {
                DonationDialog.this.dismiss();
            }
        }
    };

    final void onPurchase(AugmentedSkuDetails item) {
        BillingViewModel billingViewModel2 = this.billingViewModel;
        if (billingViewModel2 != null) {
            // The hosting activity is what the billing flow is launched from.
            FragmentActivity requireActivity = requireActivity();
            billingViewModel2.makePurchase(requireActivity, item);
        }
    }

    private final void showPurchaseItems(List<AugmentedSkuDetails> purchaseSkuDetailsList) {
        Collection<Object> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(purchaseSkuDetailsList, 10));
        for (AugmentedSkuDetails item : purchaseSkuDetailsList) {
            // A matched SKU maps to the item itself, anything else to Unit
            Object mapped = item;
            String sku = item.getSku();
            // The hash value only narrows the choice; equals in each branch confirms the exact
            // SKU, so an unknown SKU that shares a hash still ends up as Unit.
            int hashCode = sku.hashCode();
            if (hashCode == -1790132737) {
                // Each SKU has its own fixed button: 1999 uses donation_button3, 499 uses
                // donation_button1 and 999 uses donation_button2. If the button is not found, the
                // item is skipped without error.
                if (sku.equals("com.sticky.support.1999")) {
                    AppCompatButton appCompatButton3 = getView().findViewById(ResourceIds.donation_button3);
                    if (appCompatButton3 != null) {
                        // The button shows the item's price string, and the handler captures this
                        // item so that a later tap buys exactly it; a newer list replaces both.
                        appCompatButton3.setText(item.getPrice());
                        appCompatButton3.setOnClickListener(new PurchaseClick1999(item, this));
                    }
                } else {
                    mapped = Unit.INSTANCE;
                }
            } else if (hashCode == 1189182653) {
                if (sku.equals("com.sticky.support.499")) {
                    AppCompatButton appCompatButton4 = getView().findViewById(ResourceIds.donation_button1);
                    if (appCompatButton4 != null) {
                        appCompatButton4.setText(item.getPrice());
                        appCompatButton4.setOnClickListener(new PurchaseClick499(item, this));
                    }
                } else {
                    mapped = Unit.INSTANCE;
                }
            } else {
                // Unlike the two branches above, the hash and equals tests are combined here, so
                // any non-matching SKU, whatever its hash, falls to the else.
                if (hashCode == 1189187458 && sku.equals("com.sticky.support.999")) {
                    AppCompatButton appCompatButton2 = getView().findViewById(ResourceIds.donation_button2);
                    if (appCompatButton2 != null) {
                        appCompatButton2.setText(item.getPrice());
                        appCompatButton2.setOnClickListener(new PurchaseClick999(item, this));
                    }
                } else {
                    mapped = Unit.INSTANCE;
                }
            }
            destination.add(mapped);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.DonationDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment adds the returned view itself.
        return inflater.inflate(R.layout.layout_dialog_donation, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A failure during teardown is logged here rather than thrown out of onDestroyView.
        try {
            // Cancels the coroutine scope tied to the fragment's lifecycle.
            CoroutineScopeKt.cancel(LifecycleOwnerKt.getLifecycleScope(this), null);
            BillingViewModel billingViewModel2 = this.billingViewModel;
            LiveData<List<AugmentedSkuDetails>> purchaseSkuDetails;
            if (!(billingViewModel2 == null || (purchaseSkuDetails = billingViewModel2.getPurchaseSkuDetails()) == null)) {
                purchaseSkuDetails.removeObserver(this.observerSkuDetails);
            }
            BillingViewModel billingViewModel3 = this.billingViewModel;
            if (billingViewModel3 != null) {
                LiveData<Boolean> hasPremium = billingViewModel3.getHasPremium();
                if (hasPremium != null) {
                    hasPremium.removeObserver(this.premiumObserver);
                }
            }
        } catch (Exception e) {
            Log.d(DonationDialog.class.getSimpleName(), e.toString());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LiveData<List<AugmentedSkuDetails>> purchaseSkuDetails;
        LiveData<Boolean> hasPremium;
        Boolean it;
        super.onViewCreated(view, savedInstanceState);
        // Kept in this fragment's ViewModelStore: a view created again gets the same view model,
        // which is cleared (its billing connection ended) when the fragment goes.
        this.billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);
        BillingViewModel billingViewModel2 = this.billingViewModel;
        if (!(billingViewModel2 == null || (purchaseSkuDetails = billingViewModel2.getPurchaseSkuDetails()) == null)) {
            // Bound to the view lifecycle owner, so delivery stops when the view is destroyed and
            // a recreated view registers again.
            purchaseSkuDetails.observe(getViewLifecycleOwner(), this.observerSkuDetails);
        }
        BillingViewModel billingViewModel3 = this.billingViewModel;
        if (!(billingViewModel3 == null || (hasPremium = billingViewModel3.getHasPremium()) == null)) {
            hasPremium.observe(getViewLifecycleOwner(), this.premiumObserver);
        }
        // The current premium value is read directly, so a dialog opened when premium is already
        // TRUE is dismissed immediately.
        BillingViewModel billingViewModel4 = this.billingViewModel;
        boolean z = false;
        if (billingViewModel4 == null || (hasPremium = billingViewModel4.getHasPremium()) == null) {
            it = null;
        } else {
            it = (Boolean) hasPremium.getValue();
        }
        if (Intrinsics.areEqual(it, Boolean.TRUE)) {
            z = true;
        }
        if (z) {
            dismiss();
        }
        AppCompatTextView appCompatTextView = getView().findViewById(ResourceIds.donation_title_text);
        if (appCompatTextView != null) {
            // The title text comes from MainActivity's companion, using this fragment's context.
            appCompatTextView.setText(MainActivity.Companion.getDonationTitle(requireContext()));
        }
        AppCompatImageView appCompatImageView = getView().findViewById(ResourceIds.donation_close_btn);
        if (appCompatImageView != null) {
            // The close icon dismisses the dialog without starting any purchase.
            appCompatImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    DonationDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Builds dialogs with no arguments.
     */
    public static final class DonationDialogFactory {
        private DonationDialogFactory() {
        }

        public final DonationDialog newInstance() {
            return new DonationDialog();
        }
    }
}
