/*
 * Reads two install-time values from the incoming intent, a user referrer and a gift id, and saves
 * each to AppSession. Each lookup tries two key spellings and uses the first one present. Each
 * lookup has its own try block, so a failure in the first does not stop the second, and each
 * reports its failure under its own tracking code.
 */
package com.ixbevio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = InstallReferrerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        checkUserReferrer(intent);
        checkGiftReferrer(intent);
    }

    private void checkUserReferrer(Intent intent) {
        try {
            AppLog.d(TAG, "Check install user referrer...");
            // "referrer" is checked first and "referer" only when it is missing.
            String result = intent.getStringExtra("referrer");

            if (result == null) {
                result = intent.getStringExtra("referer");
            }

            // When neither key is present, any referrer stored earlier is left as it is.
            if (result != null) {
                AppLog.d(TAG, "Receive install user referrer code: " + result);
                AppSession.putString(AppSession.Key.UserReferrer, result);
            }
        } catch (Exception ex) {
            AppLog.e(TAG, "There was an error on check install user referrer", ex);
            AppTracking.error("user_referrer_500", ex);
        }
    }

    private void checkGiftReferrer(Intent intent) {
        try {
            AppLog.d(TAG, "Check install referrer...");
            String result = intent.getStringExtra("id_gift");

            // "id_gift" takes priority over "idGift".
            if (result == null) {
                result = intent.getStringExtra("idGift");
            }

            if (result != null) {
                AppLog.d(TAG, "Receive install id gift: " + result);
                AppSession.putString(AppSession.Key.GiftReferrer, result);
            }
        } catch (Exception ex) {
            AppLog.e(TAG, "There was an error on check install id gift referrer", ex);
            AppTracking.error("gift_referrer_500", ex);
        }
    }
}
