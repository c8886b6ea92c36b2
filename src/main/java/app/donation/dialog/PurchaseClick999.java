package app.donation.dialog;

import android.view.View;

import app.donation.model.AugmentedSkuDetails;

/**
 * Starts the purchase of the captured item through the dialog. $this_run receives the same item
 * but is never read.
 */
public final class PurchaseClick999 implements View.OnClickListener {
    public final AugmentedSkuDetails $this_run;
    public final AugmentedSkuDetails $item$inlined;
    public final DonationDialog this$0;

    public PurchaseClick999(AugmentedSkuDetails $receiver, AugmentedSkuDetails item, DonationDialog donationDialog) {
        this.$this_run = $receiver;
        this.$item$inlined = item;
        this.this$0 = donationDialog;
    }

    @Override
    public final void onClick(View it) {
        this.this$0.onPurchase(this.$item$inlined);
    }
}
