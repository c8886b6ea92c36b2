package app.donation.dialog;

import android.view.View;

import app.donation.model.AugmentedSkuDetails;

/**
 * Click handler for the 1999 button. Only $item$inlined is passed on, even though the dialog
 * supplies the same item twice.
 */
public final class PurchaseClick1999 implements View.OnClickListener {
    public final AugmentedSkuDetails $this_run;
    public final AugmentedSkuDetails $item$inlined;
    public final DonationDialog this$0;

    public PurchaseClick1999(AugmentedSkuDetails $receiver, AugmentedSkuDetails item, DonationDialog donationDialog) {
        this.$this_run = $receiver;
        this.$item$inlined = item;
        this.this$0 = donationDialog;
    }

    @Override
    public final void onClick(View it) {
        this.this$0.onPurchase(this.$item$inlined);
    }
}
