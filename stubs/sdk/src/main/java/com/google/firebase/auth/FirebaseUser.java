// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth SDK, not served here): the
// anonymous user of the sign-in stand-in. Its ID token is shaped like Firebase's (a JWT whose
// payload names the uid under "sub" and "user_id"), unsigned, so a backend can read the uid from it.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
        if (idToken == null || forceRefresh) {
            long now = System.currentTimeMillis() / 1000;
            idToken = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "."
                    + encode("{\"sub\":\"" + uid + "\",\"user_id\":\"" + uid + "\",\"iat\":" + now
                    + ",\"exp\":" + (now + 3600) + "}") + ".";
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    private static String encode(String json) {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
