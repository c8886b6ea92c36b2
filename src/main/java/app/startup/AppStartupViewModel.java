package app.startup;

import android.app.Application;

import androidx.annotation.NonNull;

import com.dravevex.sticky.api.worker.CreateProfileWorker;
import com.dravevex.sticky.api.worker.InactiveUserPacksWorker;
import com.dravevex.sticky.api.worker.InitUserWorker;
import com.dravevex.sticky.api.worker.UpdateDatabaseWorker;

import g.c0.c;
import g.c0.n_2;
import g.c0.o_2;
import g.c0.v;

import app.api.model.PackApi;
import app.api.repository.ApiRepository;
import app.analytics.StickyWorkKt;

import k.o.d;

/**
 * Schedules the startup work requests and forwards pack lookups to ApiRepository. It keeps no
 * state beyond the Application it was built with.
 */
public final class AppStartupViewModel extends g.p.a {

    public AppStartupViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Queues one UpdateDatabaseWorker request through addUpdateWork. This is a different entry
     * point from the addWork calls that initUser uses.
     */
    public final void initApi() {
        // Each work request only runs with a network connection.
        c.a constraintsBuilder = new c.a();
        constraintsBuilder.c = n_2.CONNECTED;
        c constraints = constraintsBuilder.a();
        v.a requestBuilder = new o_2.a(UpdateDatabaseWorker.class);
        requestBuilder.c.j = constraints;
        StickyWorkKt.addUpdateWork(new o_2[]{(o_2) requestBuilder.a()});
    }

    /**
     * Queues three requests, each with its own constraint object and its own addWork call:
     * CreateProfileWorker, then InitUserWorker, then InactiveUserPacksWorker. Whether they run in
     * that order is up to addWork; this method adds no chaining between them.
     */
    public final void initUser() {
        c.a profileConstraintsBuilder = new c.a();
        profileConstraintsBuilder.c = n_2.CONNECTED;
        c profileConstraints = profileConstraintsBuilder.a();
        v.a profileRequestBuilder = new o_2.a(CreateProfileWorker.class);
        profileRequestBuilder.c.j = profileConstraints;
        StickyWorkKt.addWork(new o_2[]{(o_2) profileRequestBuilder.a()});

        c.a userConstraintsBuilder = new c.a();
        userConstraintsBuilder.c = n_2.CONNECTED;
        c userConstraints = userConstraintsBuilder.a();
        v.a userRequestBuilder = new o_2.a(InitUserWorker.class);
        userRequestBuilder.c.j = userConstraints;
        StickyWorkKt.addWork(new o_2[]{(o_2) userRequestBuilder.a()});
        c.a inactiveConstraintsBuilder = new c.a();
        inactiveConstraintsBuilder.c = n_2.CONNECTED;
        c inactiveConstraints = inactiveConstraintsBuilder.a();
        v.a inactiveRequestBuilder = new o_2.a(InactiveUserPacksWorker.class);
        inactiveRequestBuilder.c.j = inactiveConstraints;
        StickyWorkKt.addWork(new o_2[]{(o_2) inactiveRequestBuilder.a()});
    }

    /**
     * Passes straight through to ApiRepository.getPack, with no caching or checks here.
     */
    public final Object getPackById(String packId, d<? super PackApi> cont) {
        return ApiRepository.INSTANCE.getPack(packId, cont);
    }
}
