/*
 * Plain stand-in of Firebase Instance ID (com.google.firebase.iid), which is not rebuilt here.
 * The instance id and its token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
