/*
 * Starts background work for the app and fetches one pack from the API. initApi and initUser build
 * one-time WorkManager requests that need a connected network. They pass them to StickyWorkKt
 * helpers and leave scheduling to those helpers. getPackById forwards a suspend call to
 * ApiRepository.
 */
package app.startup;

import android.app.Application;

import androidx.annotation.NonNull;

import com.dravevex.sticky.api.worker.CreateProfileWorker;
import com.dravevex.sticky.api.worker.InactiveUserPacksWorker;
import com.dravevex.sticky.api.worker.InitUserWorker;
import com.dravevex.sticky.api.worker.UpdateDatabaseWorker;

import androidx.lifecycle.AndroidViewModel;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;

import app.api.model.PackApi;
import app.api.repository.ApiRepository;
import app.analytics.StickyWorkKt;

import kotlin.coroutines.Continuation;

/**
 * Extends AndroidViewModel so it is built with the Application; it keeps no state of its own.
 */
public final class AppStartupViewModel extends AndroidViewModel {

    public AppStartupViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Builds a single request for UpdateDatabaseWorker and passes it through addUpdateWork, unlike
     * initUser, which uses addWork.
     */
    public final void initApi() {
        // Each work request only runs with a network connection.
        Constraints.Builder constraintsBuilder = new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = constraintsBuilder.build();
        OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(UpdateDatabaseWorker.class);
        requestBuilder.setConstraints(constraints);
        StickyWorkKt.addUpdateWork(new OneTimeWorkRequest[]{requestBuilder.build()});
    }

    /**
     * Builds three separate requests, each with its own constraints object and each passed in its
     * own addWork call. Whether they run in call order depends on addWork.
     */
    public final void initUser() {
        Constraints.Builder profileConstraintsBuilder = new Constraints.Builder();
        profileConstraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints profileConstraints = profileConstraintsBuilder.build();
        OneTimeWorkRequest.Builder profileRequestBuilder = new OneTimeWorkRequest.Builder(CreateProfileWorker.class);
        profileRequestBuilder.setConstraints(profileConstraints);
        StickyWorkKt.addWork(new OneTimeWorkRequest[]{profileRequestBuilder.build()});

        Constraints.Builder userConstraintsBuilder = new Constraints.Builder();
        userConstraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints userConstraints = userConstraintsBuilder.build();
        OneTimeWorkRequest.Builder userRequestBuilder = new OneTimeWorkRequest.Builder(InitUserWorker.class);
        userRequestBuilder.setConstraints(userConstraints);
        StickyWorkKt.addWork(new OneTimeWorkRequest[]{userRequestBuilder.build()});
        Constraints.Builder inactiveConstraintsBuilder = new Constraints.Builder();
        inactiveConstraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints inactiveConstraints = inactiveConstraintsBuilder.build();
        OneTimeWorkRequest.Builder inactiveRequestBuilder = new OneTimeWorkRequest.Builder(InactiveUserPacksWorker.class);
        inactiveRequestBuilder.setConstraints(inactiveConstraints);
        StickyWorkKt.addWork(new OneTimeWorkRequest[]{inactiveRequestBuilder.build()});
    }

    /**
     * Uses the Kotlin suspend convention: the return value is the pack or the suspension marker,
     * with the result delivered through cont.
     */
    public final Object getPackById(String packId, Continuation<? super PackApi> cont) {
        return ApiRepository.INSTANCE.getPack(packId, cont);
    }
}
