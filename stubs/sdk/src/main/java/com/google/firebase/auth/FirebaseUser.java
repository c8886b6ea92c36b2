// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth SDK, not served here): the
// anonymous user of the sign-in stand-in, with a random ID token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseUser {
    private final String uid;
    private String idToken;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Gives the cached token, or a new one when there is none yet or forceRefresh is set. */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (idToken == null || forceRefresh) idToken = UUID.randomUUID().toString();
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
