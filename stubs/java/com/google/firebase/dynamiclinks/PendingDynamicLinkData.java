/*
 * Plain stand-in of Firebase Dynamic Links (com.google.firebase.dynamiclinks), which is not rebuilt here.
 * The deep link that a dynamic link (or a plain link) carries.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
