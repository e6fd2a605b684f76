/*
 * Starts LockscreenService on any broadcast it receives, and marks the start as a recovery when
 * the action is the recover action the service's hourly alarm sends. On Android 8 and later it
 * uses startForegroundService, which obliges the service to call startForeground, as its onCreate
 * does. Any failure to start is logged as a warning and swallowed, so the broadcast never fails.
 */
package com.ixbevio.services.children.android.lockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ixbevio.app.utils.AppLog;
import com.ixbevio.services.children.android.lockscreen.LockscreenService;

public class LockscreenBootBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_RECOVER_LOCKSCREEN_SERVICE = "com.ixbevio.action.RECOVER_LOCKSCREEN_SERVICE";

    private static final transient String TAG = "LockscreenBootBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            AppLog.i(TAG, "Starting Ixbevio lock screen service");
            Intent service = new Intent(context, LockscreenService.class);

            // With this extra set, the service's onStartCommand does not forward the intent to its
            // screen receiver, so a recovery ping never opens the lock screen itself.
            if (intent != null && ACTION_RECOVER_LOCKSCREEN_SERVICE.equals(intent.getAction())) {
                service.putExtra(LockscreenService.EXTRA_RECOVER, true);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //For Android version equals to or greater than android 8.0 "Oreo", we validate the SDK version to call the Foreground Service
                AppLog.i(TAG, "Starting Lock screen service on foreground because Android version >= 8");
                ContextCompat.startForegroundService(context, service);
            } else {
                context.startService(service);
            }
        } catch (Exception e) {
            AppLog.w(TAG, "Error starting LockscreenService ", e);
        }
    }
}
