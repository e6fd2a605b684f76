/*
 * Plain stand-in of Firebase Auth (com.google.firebase.auth), which is not rebuilt here.
 * Makes a credential from a Google ID token, or from an access token when there is no ID token.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken != null ? idToken : accessToken);
    }
}
