/*
 * Plain stand-in of Firebase Dynamic Links (com.google.firebase.dynamiclinks), which is not rebuilt here:
 * no server is asked. getDynamicLink reads the link from the intent's data (or takes the Uri given): a link with a
 * "link" query parameter (a dynamic link, as DynamicLink.Builder makes them) gives that deep link, any other link
 * is itself the deep link. The Task is already completed; with no link its result is null.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return getDynamicLink(intent != null ? intent.getData() : null);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLink) {
        if (dynamicLink == null) {
            return Tasks.forResult(null);
        }
        Uri link = dynamicLink;
        if (dynamicLink.isHierarchical() && dynamicLink.getQueryParameter("link") != null) {
            link = Uri.parse(dynamicLink.getQueryParameter("link"));
        }
        return Tasks.forResult(new PendingDynamicLinkData(link));
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
