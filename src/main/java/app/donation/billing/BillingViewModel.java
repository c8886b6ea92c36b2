/*
 * Keeps a billing repository alive for as long as the view model lives. The constructor builds the
 * repository, opens its data-source connections and then exposes the repository's SKU-details list
 * and premium flag as LiveData for a UI to observe. Purchases go from the UI through makePurchase
 * to the repository's billing flow. When the view model is cleared, the connections are ended and
 * the coroutine job of its viewModelScope is cancelled.
 */
package app.donation.billing;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.donation.model.AugmentedSkuDetails;
import billing.repository.BillingRepository;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import androidx.lifecycle.ViewModelKt;

import java.util.List;

import kotlinx.coroutines.JobKt;

public final class BillingViewModel extends AndroidViewModel {
    public LiveData<List<AugmentedSkuDetails>> purchaseSkuDetails;
    public MutableLiveData<Boolean> hasPremium;
    public final BillingRepository repository;

    public BillingViewModel(Application application) {
        super(application);
        this.repository = new BillingRepository(application);
        // Each construction opens a connection that only onCleared ends, so the repository is tied
        // to this view model's lifetime.
        this.repository.startDataSourceConnections();
        this.purchaseSkuDetails = this.repository.getPurchaseSkuDetailsListLiveData();
        this.hasPremium = this.repository.getHasPremium();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        Log.d("BillingViewModel", "onCleared");
        this.repository.endDataSourceConnections();
        // Cancels the Job found in viewModelScope's context, stopping any coroutines still running
        // in that scope.
        JobKt.cancel(ViewModelKt.getViewModelScope(this).getCoroutineContext(), null);
    }

    public final LiveData<List<AugmentedSkuDetails>> getPurchaseSkuDetails() {
        return this.purchaseSkuDetails;
    }

    public final MutableLiveData<Boolean> getHasPremium() {
        return this.hasPremium;
    }

    public final BillingRepository getRepository() {
        return this.repository;
    }

    public final void makePurchase(FragmentActivity activity, AugmentedSkuDetails augmentedSkuDetails) {
        this.repository.launchBillingFlow(activity, augmentedSkuDetails);
    }

    /**
     * Replacing this reference does not move observers that were already registered on the
     * previous LiveData.
     */
    public final void setHasPremium(MutableLiveData<Boolean> hasPremium) {
        this.hasPremium = hasPremium;
    }

    public final void setPurchaseSkuDetails(LiveData<List<AugmentedSkuDetails>> purchaseSkuDetails) {
        this.purchaseSkuDetails = purchaseSkuDetails;
    }
}
