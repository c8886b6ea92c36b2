package billing.repository;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.analytics.AnalyticsEventsKt;
import app.analytics.FirebaseAnalyticsHelper;
import app.billing.dao.SkuDao;
import app.donation.model.AugmentedSkuDetails;
import app.donation.sku.PurchaseSkus;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.dravevex.sticky.billing.database.BillingDatabase;

import org.json.JSONException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * The donation side of Google Play Billing. A BillingClient connects to the Play Store, the details
 * of the PurchaseSkus products are cached in BillingDatabase (the dialog and banner read them from
 * there), a purchase is launched from the cached details, and hasPremium turns true once Play reports
 * one of the donations as bought. Without a Play Store the connection fails and the app stays unpaid.
 */
public final class BillingRepository implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingRepository";

    private final Application application;
    private final SkuDao skuDao;
    /**
     * Room's serial executor: the blocking SkuDao writes run off the main thread in the order given.
     */
    private final Executor databaseExecutor;
    private final MutableLiveData<Boolean> hasPremium = new MutableLiveData<>(false);
    /**
     * SKUs Play reports as bought; their cached rows are stored as not purchasable.
     */
    private final Set<String> ownedSkus = new HashSet<>();
    private BillingClient playStoreBillingClient;
    /**
     * The details of the last launched purchase, logged when Play reports that SKU bought.
     */
    private AugmentedSkuDetails launchedSkuDetails;

    public BillingRepository(Application application) {
        this.application = application;
        BillingDatabase database = BillingDatabase.getInstance(application);
        this.skuDao = database.skuDetailsDAO();
        this.databaseExecutor = database.getTransactionExecutor();
    }

    public void startDataSourceConnections() {
        playStoreBillingClient = BillingClient.newBuilder(application)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        playStoreBillingClient.startConnection(this);
    }

    public void endDataSourceConnections() {
        playStoreBillingClient.endConnection();
    }

    public LiveData<List<AugmentedSkuDetails>> getPurchaseSkuDetailsListLiveData() {
        return skuDao.getSkuDetails();
    }

    public MutableLiveData<Boolean> getHasPremium() {
        return hasPremium;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(PurchaseSkus.PURCHASES_SKU)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        playStoreBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                Log.d(TAG, "querySkuDetails: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                return;
            }
            for (SkuDetails details : skuDetailsList) {
                AugmentedSkuDetails augmented = new AugmentedSkuDetails(!ownedSkus.contains(details.getSku()),
                        details.getSku(), details.getType(), details.getPrice(), details.getTitle(),
                        details.getDescription(), details.getPriceCurrencyCode(), details.getOriginalJson());
                databaseExecutor.execute(() -> skuDao.insert(augmented));
            }
        });
    }

    private void queryPurchases() {
        playStoreBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchases, false);
            }
        });
    }

    /**
     * Play's answer to a purchase flow (and to purchases made outside the app).
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases, true);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryPurchases();
        }
    }

    /**
     * A bought donation SKU makes the user premium and is kept as not purchasable; a purchase not yet
     * acknowledged is acknowledged (Play refunds it otherwise). Pending purchases change nothing.
     */
    private void processPurchases(List<Purchase> purchases, boolean isNew) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            for (String sku : purchase.getSkus()) {
                if (!PurchaseSkus.PURCHASES_SKU.contains(sku)) {
                    continue;
                }
                ownedSkus.add(sku);
                hasPremium.postValue(true);
                databaseExecutor.execute(() -> skuDao.update(sku, false));
                if (isNew && launchedSkuDetails != null && sku.equals(launchedSkuDetails.getSku())) {
                    AnalyticsEventsKt.logPurchase(application, launchedSkuDetails);
                    FirebaseAnalyticsHelper.logPurchaseFirebase(application, launchedSkuDetails);
                }
            }
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                playStoreBillingClient.acknowledgePurchase(params, billingResult ->
                        Log.d(TAG, "acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
            }
        }
    }

    /**
     * Starts Play's purchase screen for a cached SKU; the result arrives in onPurchasesUpdated.
     */
    public void launchBillingFlow(Activity activity, AugmentedSkuDetails augmentedSkuDetails) {
        SkuDetails skuDetails;
        try {
            skuDetails = new SkuDetails(augmentedSkuDetails.getOriginalJson());
        } catch (JSONException e) {
            Log.d(TAG, "launchBillingFlow: " + e);
            return;
        }
        launchedSkuDetails = augmentedSkuDetails;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult billingResult = playStoreBillingClient.launchBillingFlow(activity, params);
        Log.d(TAG, "launchBillingFlow: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }
}
