/*
 * Stores the lockscreen settings in AppSession: an enabled flag, a frequency, and the earliest
 * time the lockscreen may next be shown. The enabled check gates the other operations. With no
 * session user it reads as off, so the stored time is neither trusted for showing nor updated.
 * Changing the frequency immediately moves the next time to now plus the new frequency.
 */
package com.ixbevio.services.children.app;

import android.content.Context;

import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.services.parents.app.BaseAuthorizeService;

import java.util.Date;

public class SettingService extends BaseAuthorizeService {
    public static SettingService shared;

    public SettingService(Context context) {
        super(context);
    }

    public boolean isLockscreenEnabled() {
        if (AppSession.getUser() == null) {
            return false;
        }

        return AppSession.getBoolean(AppSession.Key.SettingLockscreenEnabled, Boolean.FALSE);
    }

    /**
     * With no stored time this returns true, so an enabled lockscreen may show at once. Otherwise
     * it returns true only when the current time is strictly after the stored one.
     */
    public boolean isLockscreenEnabledForFillStack() {
        if (!isLockscreenEnabled()) {
            return false;
        }
        Long lockscreenTimeMillis = AppSession.getLong(AppSession.Key.SettingLockscreenTime);
        if (lockscreenTimeMillis != null) {
            Date now = new Date();
            Date lockscreenTime = new Date();
            lockscreenTime.setTime(lockscreenTimeMillis);
            // Validated if now is after lockscreen time.
            return now.after(lockscreenTime);
        }
        return true;
    }

    /**
     * The passed Date is modified in place and also read back by the caller's reference.
     */
    public void updateLockscreenTime(Date minimumTime) {
        if (!isLockscreenEnabled()) {
            return;
        }

        // Get lockscreen frequency.
        Long lockscreenFrequency = getLockscreenFrequency();
        // Calculate the lockscreen launch time.
        minimumTime.setTime(
            minimumTime.getTime() +
            lockscreenFrequency);
        // Save time in preferences.
        AppSession.putLong(AppSession.Key.SettingLockscreenTime, minimumTime.getTime());
    }

    public Long getLockscreenFrequency() {
        // When nothing is stored, this returns the default frequency from AppConstants.
        return AppSession.getLong(
            AppSession.Key.SettingLockscreenFrequency,
            AppConstants.Lockscreen.DefaultFrequency);
    }

    public void updateLockscreenFrequency(Long frequency) {
        // The frequency is saved even when the lockscreen is disabled. Only the time update that
        // follows is skipped in that case.
        AppSession.putLong(AppSession.Key.SettingLockscreenFrequency, frequency);
        // Update the lockscreen time with the new frequency.
        updateLockscreenTime(new Date());
    }
}
