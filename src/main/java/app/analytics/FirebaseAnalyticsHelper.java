/*
 * Logs a Firebase Analytics purchase event for a bought SKU, creating one shared FirebaseAnalytics
 * instance on first use. The price text is converted with CurrencyUtils using the SKU's own
 * currency code.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.donation.model.AugmentedSkuDetails;

public final class FirebaseAnalyticsHelper {
    public static FirebaseAnalytics firebaseAnalytics;

    public final static void logPurchaseFirebase(Context context, AugmentedSkuDetails augmentedSkuDetails) {
        initFirebaseAnalytics(context);
        final Bundle bundle = new Bundle();
        bundle.putString("currency", augmentedSkuDetails.getCurrencyCode());
        final String price = augmentedSkuDetails.getPrice();
        // A null price is sent as 0.0. The keys currency, value and item_id are Firebase's
        // standard parameter names for purchase.
        bundle.putDouble("value", (price != null) ? CurrencyUtils.currencyToDouble(price, augmentedSkuDetails.getCurrencyCode()) : 0.0);
        bundle.putString("item_id", augmentedSkuDetails.getSku());
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalyticsHelper.firebaseAnalytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("purchase", bundle);
        }
    }

    public static final void initFirebaseAnalytics(Context context) {
        // Only the first caller's context is used; later calls reuse the stored instance.
        if (FirebaseAnalyticsHelper.firebaseAnalytics == null) {
            FirebaseAnalyticsHelper.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }
}
