package app.donation.dialog;

import android.view.View;

import app.donation.model.AugmentedSkuDetails;

/**
 * Click handler for the 499 button. It starts the purchase of the item it was built with through
 * the owning dialog.
 */
public final class PurchaseClick499 implements View.OnClickListener {
    public final AugmentedSkuDetails $this_run;
    public final AugmentedSkuDetails item;
    public final DonationDialog dialog;

    public PurchaseClick499(AugmentedSkuDetails $receiver, AugmentedSkuDetails item, DonationDialog dialog) {
        this.$this_run = $receiver;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        this.dialog.onPurchase(this.item);
    }
}
