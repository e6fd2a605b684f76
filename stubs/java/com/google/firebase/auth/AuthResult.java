/*
 * Plain stand-in of Firebase Auth (com.google.firebase.auth), which is not rebuilt here.
 * The result of a sign-in: the signed-in user.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
