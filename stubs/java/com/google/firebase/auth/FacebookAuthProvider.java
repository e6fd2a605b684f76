/*
 * Plain stand-in of Firebase Auth (com.google.firebase.auth), which is not rebuilt here.
 * Makes a credential from a Facebook access token.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
