/*
 * Reads device facts for the rest of the app: the secure Android ID, a push token kept in
 * AppSession, the operator name, a maker and model label, and the screen size and density. Each
 * method is static and stands alone; only getToken reads or writes shared state, through
 * AppSession.
 */
package com.ixbevio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.enums.Operator;

@SuppressWarnings("All")
public abstract class DeviceUtils {
    public static String getId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getToken() {
        // Firebase is asked only when a token is already stored, and the listener writes the new
        // token back later, so this call returns the value stored before it.
        if (AppSession.has(AppSession.Key.DeviceToken)) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    AppSession.putString(AppSession.Key.DeviceToken, instanceIdResult.getToken());
                }
            });
        }

        return AppSession.getString(AppSession.Key.DeviceToken);
    }

    public static String getOperator(Context context) {
        return Operator.whoIAm(context).name();
    }

    public static String getDescription() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check stops the maker name from appearing twice: maker "Maker" with model "Maker 5"
        // gives "Maker 5", while model "M5" gives "Maker M5". The match is case sensitive.
        if (model.startsWith(manufacturer)) {
            return LangUtils.capitalize(model);
        } else {
            return LangUtils.capitalize(manufacturer) + " " + model;
        }
    }

    public static Integer getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static Integer getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static Float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

}
