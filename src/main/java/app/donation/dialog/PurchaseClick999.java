package app.donation.dialog;

import android.view.View;

import app.donation.model.AugmentedSkuDetails;

/**
 * Starts the purchase of the captured item through the dialog. $this_run receives the same item
 * but is never read.
 */
public final class PurchaseClick999 implements View.OnClickListener {
    public final AugmentedSkuDetails $this_run;
    public final AugmentedSkuDetails item;
    public final DonationDialog dialog;

    public PurchaseClick999(AugmentedSkuDetails $receiver, AugmentedSkuDetails item, DonationDialog dialog) {
        this.$this_run = $receiver;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        this.dialog.onPurchase(this.item);
    }
}
