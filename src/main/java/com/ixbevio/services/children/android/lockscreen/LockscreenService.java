/*
 * Keeps a long-running service that launches the lock screen activity when the screen turns on, if
 * settings allow it, a campaign is available and the phone is not in a call. onCreate registers a
 * receiver for screen-on broadcasts and schedules an hourly inexact alarm that broadcasts a
 * recover action. A start command that arrives while the keyguard is up, and is not a recovery
 * ping, is handed straight to the same receiver. The receiver records the last screen state in the
 * static screenOn flag, refills the campaign and gift stacks, and then starts the activity.
 */
package com.ixbevio.services.children.android.lockscreen;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.services.children.app.CampaignService;
import com.ixbevio.services.children.app.GiftService;
import com.ixbevio.services.children.app.SettingService;
import com.ixbevio.services.parents.android.BaseService;
import com.ixbevio.ui.activities.children.lockscreen.LockscreenActivity;

public class LockscreenService extends BaseService {

    /**
     * The same request code and the same recover intent give the same PendingIntent, so with
     * FLAG_UPDATE_CURRENT each onCreate replaces the single alarm rather than adding another.
     */
    private static final int REQUEST_CODE = 0;
    /**
     * Milliseconds in one minute; the unit for both the alarm's first delay and its interval.
     */
    private static final int MINUTE = 60 * 1000;

    public static final String EXTRA_RECOVER = "EXTRA_RECOVER";

    private final BroadcastReceiver receiver;

    /**
     * Static and written only by the receiver: true after a screen-on intent, false after any
     * other intent it is handed, so other code can read it without a service instance.
     */
    public static boolean screenOn;

    public LockscreenService() {
        super();
        // One receiver per service instance, so the object registered in onCreate is the same one
        // unregistered in onDestroy.
        this.receiver = new LockscreenBroadcastReceiver();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8+ the boot receiver starts this service with startForegroundService, so
            // it must call startForeground promptly or the system raises an error. From 8.1 on the
            // notification needs a channel and a small icon, as those of FirebaseMessagingService.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an id that already exists does not add a second one, so
            // repeating this on every create is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel("Ixbevio", "Ixbevio", NotificationManager.IMPORTANCE_DEFAULT));
            startForeground(1, new NotificationCompat.Builder(this, "Ixbevio").setSmallIcon(R.drawable.ic_logo_ixbevio).build());
        }

        AppLog.i(TAG, "Creating lock screen service.");

        // Only ACTION_SCREEN_ON is filtered, so the receiver's branch that clears screenOn is
        // reached only through onStartCommand with some other intent.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);

        AppLog.i(TAG, "Registering Lock screen receiver.");
        // Screen-on broadcasts reach only receivers registered at runtime like this, not ones
        // declared in the manifest.
        registerReceiver(receiver, filter);

        // Runs on every creation; because the PendingIntent is reused, a restart re-arms the same
        // alarm instead of stacking new ones.
        this.setupAlarmPrevention();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppLog.i(TAG, "Lock screen service start command.");
        super.onStartCommand(intent, flags, startId);

        // The intent is null when the system recreates this sticky service after killing it, and
        // nothing is forwarded then.
        if (intent != null) {
            final boolean recover = intent.getBooleanExtra(EXTRA_RECOVER, false);
            final KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
            // A start from the boot receiver has no action, so forwarding it only sets screenOn to
            // false and launches nothing; the recover flag keeps the hourly ping out of this path
            // altogether.
            if (keyguardManager.inKeyguardRestrictedInputMode() && !recover) {
                receiver.onReceive(this, intent);
            }
        }

        // Asks the system to recreate the service after killing it, in which case it is
        // redelivered a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        AppLog.i(TAG, "Lock screen service destroyed, trying to recover.");

        // Pairs with the registration in onCreate; without it the system reports the registered
        // receiver as leaked.
        unregisterReceiver(receiver);
        super.onDestroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLog.i(TAG, "Lock screen service task removed, trying to recover.");
    }

    /**
     * Arms an RTC alarm, which does not wake the device, so a ping due during sleep fires at the
     * next wake. Its broadcast carries the action that LockscreenBootBroadcastReceiver checks to
     * restart this service with EXTRA_RECOVER set.
     */
    private void setupAlarmPrevention() {
        final AlarmManager manager = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);

        final Intent intent = createRecoverIntent();
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Example: created at time t, the first ping is due near t + 60,000 ms and then about
        // every 3,600,000 ms, with the exact moments left to the system.
        final long firstTime = System.currentTimeMillis() + MINUTE;
        final long interval = 60 * MINUTE; // Every hour

        manager.setInexactRepeating(AlarmManager.RTC, firstTime, interval, pendingIntent);
    }

    public static void start(Context context) {
        BaseService.start(context, LockscreenService.class);
    }

    public static void stop(Context context) {
        BaseService.stop(context, LockscreenService.class);
    }

    public static boolean isRunning(Context context) {
        return BaseService.isRunning(context, LockscreenService.class);
    }

    /**
     * An action-only intent; its string must match ACTION_RECOVER_LOCKSCREEN_SERVICE in the boot
     * receiver, or the recover flag is not set.
     */
    private static Intent createRecoverIntent() {
        return new Intent("com.ixbevio.action.RECOVER_LOCKSCREEN_SERVICE");
    }

    /**
     * Static nested class, so it holds no reference to the service; the only state it changes is
     * the outer static screenOn.
     */
    private static final class LockscreenBroadcastReceiver extends BroadcastReceiver {

        private static final String TAG = "LockscreenService$LockscreenBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                screenOn = true;
                AppLog.i(TAG, "Screen on received.");
                startActivity(context);
            }else{
                screenOn = false;
            }
        }

        /**
         * NEW_TASK is required because the context may be the service, not an activity; CLEAR_TOP
         * brings an existing LockscreenActivity forward instead of stacking another. Any
         * exception, including from the checks, is logged and tracked rather than thrown.
         */
        private void startActivity(Context context) {
            AppLog.i(TAG, "Lock screen starter receive broadcast intent");
            try {
                if (isNecesaryStartActivity(context)) {
                    final Intent launch = new Intent(context, LockscreenActivity.class);
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AppLog.i(TAG, "Lock screen starting activity");
                    context.startActivity(launch);
                } else {
                    AppLog.i(TAG, "Not necesary start Lock screen activity");
                }
            } catch (Exception e) {
                AppLog.e(TAG, "Failed starting lock screen activity.", e);
                AppTracking.error("lockscreen_500", e);
            }
        }

        private boolean isNecesaryStartActivity(Context context){

            if(!SettingService.shared.isLockscreenEnabled()){
                AppLog.i(TAG, "Lock screen not start because is disabled from settings");
                return false;
            }

            // The refill asks for more campaigns only when there is neither a current campaign nor
            // a stacked one, and the same condition is checked again below after the call.
            CampaignService.shared.fillStack(!AppSession.hasCurrentCampaign() && !CampaignService.shared.has());
            GiftService.shared.fillStack();

            if(!AppSession.hasCurrentCampaign() && !CampaignService.shared.has()){
                AppLog.i(TAG, "Lock screen not start because stack campaign is empty");
                return false;
            }

            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any state other than idle, ringing or off-hook, suppresses the activity; a null
            // manager skips this check and allows the launch.
            if (telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                AppLog.i(TAG, "Lock screen not start because telephony is busy");
                return false;
            }

            return true;
        }
    }
}
