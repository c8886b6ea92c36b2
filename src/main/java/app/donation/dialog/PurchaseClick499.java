/*
 * Click handler for the 499 button. It holds the item it was bound with and passes that item to
 * the dialog's onPurchase when tapped.
 */
package app.donation.dialog;

import android.view.View;

import app.donation.model.AugmentedSkuDetails;

public final class PurchaseClick499 implements View.OnClickListener {
    public final AugmentedSkuDetails item;
    public final DonationDialog dialog;

    public PurchaseClick499(AugmentedSkuDetails item, DonationDialog dialog) {
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.onPurchase(this.item);
    }
}
