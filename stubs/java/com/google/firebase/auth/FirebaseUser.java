/*
 * Plain stand-in of Firebase Auth (com.google.firebase.auth), which is not rebuilt here.
 * A signed-in user built from the credential: its provider, and a uid derived from the provider and the token
 * (the same credential always gives the same uid).
 */
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {

    private final String uid;
    private final String providerId;

    FirebaseUser(AuthCredential credential) {
        this.providerId = credential.getProvider();
        this.uid = UUID.nameUUIDFromBytes((providerId + ":" + credential.getToken()).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getUid() {
        return uid;
    }

    public String getProviderId() {
        return providerId;
    }
}
