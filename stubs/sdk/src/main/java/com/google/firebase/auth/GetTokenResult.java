// Stand-in for com.google.firebase.auth.GetTokenResult (Firebase Auth SDK, not served here): holds
// a user's ID token.
package com.google.firebase.auth;

public final class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
