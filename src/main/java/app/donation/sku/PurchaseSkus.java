/*
 * Lists the three donation SKU ids in the order 499, 999, 1999, both as separate constants and as
 * PURCHASES_SKU. PURCHASES_SKU repeats the string literals, so editing a constant does not change
 * the list.
 */
package app.donation.sku;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class PurchaseSkus {
    public static final PurchaseSkus INSTANCE = new PurchaseSkus();
    public static final String PURCHASE1 = "com.sticky.support.499";
    public static final String PURCHASE2 = "com.sticky.support.999";
    public static final String PURCHASE3 = "com.sticky.support.1999";
    public static final List<String> PURCHASES_SKU = CollectionsKt.listOf(new String[]{"com.sticky.support.499",
            "com.sticky.support.999", "com.sticky.support.1999"});

    public final List<String> getPURCHASES_SKU() {
        return PURCHASES_SKU;
    }
}
