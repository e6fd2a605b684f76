/*
 * Plain stand-in of Firebase Auth (com.google.firebase.auth), which is not rebuilt here.
 * A sign-in credential: the provider ("facebook.com" or "google.com") and the token it was made from.
 */
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    String getToken() {
        return token;
    }
}
