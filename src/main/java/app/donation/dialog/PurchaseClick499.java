package app.donation.dialog;

import android.view.View;

import app.donation.model.AugmentedSkuDetails;

/**
 * Click handler for the 499 button. It starts the purchase of the item it was built with through
 * the owning dialog.
 */
public final class PurchaseClick499 implements View.OnClickListener {
    public final AugmentedSkuDetails $this_run;
    public final AugmentedSkuDetails $item$inlined;
    public final DonationDialog this$0;

    public PurchaseClick499(AugmentedSkuDetails $receiver, AugmentedSkuDetails item, DonationDialog donationDialog) {
        this.$this_run = $receiver;
        this.$item$inlined = item;
        this.this$0 = donationDialog;
    }

    @Override
    public final void onClick(View it) {
        this.this$0.onPurchase(this.$item$inlined);
    }
}
