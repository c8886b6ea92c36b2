/*
 * Bound by the dialog to the 999 button. Each instance carries one SKU item, and a newer SKU list
 * installs a fresh handler in place of this one.
 */
package app.donation.dialog;

import android.view.View;

import app.donation.model.AugmentedSkuDetails;

/**
 * Starts the purchase of the captured item through the dialog.
 */
public final class PurchaseClick999 implements View.OnClickListener {
    public final AugmentedSkuDetails item;
    public final DonationDialog dialog;

    public PurchaseClick999(AugmentedSkuDetails item, DonationDialog dialog) {
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.onPurchase(this.item);
    }
}
