/*
 * Decides on each battery broadcast whether the lockscreen service should run. While the battery
 * is charging or full, the service is started. Otherwise it is started when the charge percentage
 * is above AppConfig.MinBatteryLevelForLockscreenService and stopped when it is not. The start and
 * stop helpers first check isRunning, so repeated broadcasts neither restart a running service nor
 * stop one that is already stopped.
 */
package com.ixbevio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.services.children.android.lockscreen.LockscreenService;

public class PowerConnectionReceiver extends BroadcastReceiver {
    private static final String TAG = PowerConnectionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppLog.d(TAG, "Check battery status...");

            // If the intent has no status extra the value is -1, which falls through to the
            // percentage check.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            checkBatteryLevel(context, status);
        } catch (Exception ex) {
            AppLog.e(TAG, "Error on check status battery", ex);
        }
    }

    private void checkBatteryLevel(Context context, int status) {
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            AppLog.d(TAG, "Battery charging or full");
            startLockscreenServiceIfNecesary(context, "battery is charging or full");
        }else{
            if (isRequiredLevelBatteryForLockscreenService(context)) {
                startLockscreenServiceIfNecesary(context, "battery level is good");
            }else{
                stopLockscreenServiceIfNecesary(context, "battery is insufficient");
            }
        }
    }

    private boolean isRequiredLevelBatteryForLockscreenService(Context context) {
        final int minPercentage = AppConfig.MinBatteryLevelForLockscreenService;
        // Passing a null receiver returns the sticky ACTION_BATTERY_CHANGED intent without
        // registering anything, giving the current level and scale.
        final Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        final int level = intent.getIntExtra("level", -1);
        final int scale = intent.getIntExtra("scale", -1);

        // A missing level or a zero scale counts as too low, which also keeps the division below
        // from dividing by zero.
        if (level < 0 || scale <= 0) {
            return false;
        }

        // Integer division truncates: level 45 with scale 100 gives 45, and level 91 with scale
        // 200 gives 45.
        final int percentage = level * 100 / scale;
        AppLog.d(TAG, "Battery percentage charging " + percentage + "%");
        // The check is strict: with a minimum of 20, exactly 20% counts as too low and stops the
        // service.
        return percentage > minPercentage;
    }

    private void startLockscreenServiceIfNecesary(Context context, String reason) {
        if (LockscreenService.isRunning(context)) return;

        if (AppConfig.Debug) {
            AppLog.d(TAG, "Start lockscreen service, " + reason);
        }

        LockscreenService.start(context);
    }

    private void stopLockscreenServiceIfNecesary(Context context, String reason) {
        if (!LockscreenService.isRunning(context)) return;

        if (AppConfig.Debug) {
            AppLog.d(TAG, "Stop lockscreen service because " + reason);
        }

        LockscreenService.stop(context);
    }
}
