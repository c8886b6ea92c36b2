package app.donation.dialog;

import android.view.View;

import app.donation.model.AugmentedSkuDetails;

/**
 * Click handler for the 1999 button. Only item is passed on, even though the dialog supplies the
 * same item twice.
 */
public final class PurchaseClick1999 implements View.OnClickListener {
    public final AugmentedSkuDetails $this_run;
    public final AugmentedSkuDetails item;
    public final DonationDialog dialog;

    public PurchaseClick1999(AugmentedSkuDetails $receiver, AugmentedSkuDetails item, DonationDialog dialog) {
        this.$this_run = $receiver;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        this.dialog.onPurchase(this.item);
    }
}
