package app.billing.dao;

import androidx.lifecycle.LiveData;

import app.donation.model.AugmentedSkuDetails;

import java.util.List;

/**
 * The local cache of the donation SKUs. The writes block the calling thread; the list is observed.
 */
public interface SkuDao {

    /**
     * Stores the details of a SKU, replacing what was stored for the same sku.
     */
    void insert(AugmentedSkuDetails augmentedSkuDetails);

    /**
     * Every cached SKU; the LiveData updates when the table changes.
     */
    LiveData<List<AugmentedSkuDetails>> getSkuDetails();

    /**
     * Sets whether a stored SKU can be bought.
     */
    void update(String sku, boolean canPurchase);
}
