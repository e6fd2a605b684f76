/*
 * Plain stand-in of Firebase Dynamic Links (com.google.firebase.dynamiclinks), which is not rebuilt here.
 * A built short link.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();
}
