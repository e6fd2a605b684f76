/*
 * Plain stand-in of Firebase Instance ID (com.google.firebase.iid), which is not rebuilt here: no server issues
 * tokens. The instance id and the token are made once per process (random UUIDs, the token prefixed with
 * "token-") and stay the same until the process ends. getInstanceId gives them in an already completed Task.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String id = UUID.randomUUID().toString();
    private final String token = "token-" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
