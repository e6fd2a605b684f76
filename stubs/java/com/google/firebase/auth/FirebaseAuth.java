/*
 * Plain stand-in of Firebase Auth (com.google.firebase.auth), which is not rebuilt here: no server is asked.
 * signInWithCredential gives back an already completed Task (com.google.android.gms.tasks): a credential with
 * a token succeeds with an AuthResult whose user is built from that credential, and that user becomes the
 * current user; a credential without a token (null or empty) fails with a FirebaseException.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static FirebaseAuth instance;


    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.getToken() == null || credential.getToken().isEmpty()) {
            return Tasks.forException(new FirebaseException("The credential has no token"));
        }
        final FirebaseUser user = new FirebaseUser(credential);
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
