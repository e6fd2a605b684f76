/*
 * Holds the app's fixed settings as constants, plus the headers sent with API requests. The
 * environment is looked up by the enum constant name "pro". The debug and tracking flags are read
 * from that environment once, when the class loads, so AppLog and other callers see fixed values
 * for the life of the process. The nested Header interface builds two header maps at
 * initialization: Default, with device, version, platform and language, and JSON, which copies
 * Default and adds JSON content headers.
 */
package com.ixbevio.app.utils;

import com.ixbevio.models.enums.Environment;
import com.ixbevio.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AppConfig {

    public static final String Version = "5.0.30";
    /**
     * Environment.valueOf throws IllegalArgumentException if no constant has exactly this name,
     * which would make AppConfig fail to initialize.
     */
    public static final Environment Env = Environment.valueOf("pro");
    public static final boolean Debug = Env.isDebug();
    public static final boolean TrackingFabric = Env.isTrackeable();
    public static final boolean TrackingAnalytics = Env.isTrackeable();

    public static final int MinBatteryLevelForLockscreenService = 35;
    public static final boolean LockscreenFrequencyEnabled = true;
    public static final String DefaultLocaleLanguage = "es-AR";

    public static final String URLPrivacyPolicy = "https://rewards-app.example/privacypolicy.html";
    public static final String URLTermsAndConditions = "https://rewards-app.example/terms.html";
    public static final String URLMarket = "https://play.google.com/store/apps/details?id=com.example.app";

    public static final Double AmountWinOnBonusSigninApplication = 50D;
    public static final Double AmountWinOnShareApplication = 50D;

    public static final boolean Gaming = true;
    public static final boolean GamingCharge = true;

    public static final boolean LocalWebView = true;
    public static final boolean LocalImages = true;

    public static final boolean AlwaysNewSession = false;
    public static final boolean NewSession = false;
    public static final boolean Profile = true;
    public static final boolean Friendship = false;

    public static final boolean Location = false;
    public static final boolean Cache = true;

    public static final int MaxGiftViews = 5;

    public static final boolean POCCampaign = false;
    public static final boolean POCMichelle = false;
    public static final boolean POCStory = false;

    /**
     * True when any one of the three POC flags is set; with all three false as here, POC is false.
     */
    public static final boolean POC = (POCCampaign || POCMichelle || POCStory);

    public abstract interface Api { int Timeout = 120000;

        public abstract interface Header {
            String VersionKey = "X-UMW-APP-VERSION";
            String DeviceIdKey = "X-UMW-DEVICE-ID";
            String PlatformKey = "X-UMW-DEVICE-PLATFORM";
            String DeviceModelKey = "X-UMW-DEVICE-MODEL";
            String DeviceLatitudeKey = "X-UMW-DEVICE-LATITUDE";
            String DeviceLongitudeKey = "X-UMW-DEVICE-LONGITUDE";
            String AcceptLanguage = "Accept-Language";
            String Authorization = "Authorization";

            /**
             * An instance initializer in an anonymous HashMap subclass fills this map once, when
             * Header is first initialized, so a later locale change is not reflected here.
             */
            Map<String,String> Default = new HashMap<String, String>(){{
                put(DeviceModelKey, DeviceUtils.getDescription());
                put(VersionKey, Version);
                put(PlatformKey, AppConstants.Platform.ANDROID.toString());

                // If reading the default locale throws, the header falls back to
                // DefaultLocaleLanguage, so the map gets an Accept-Language entry either way.
                try {
                    put(AcceptLanguage, Locale.getDefault().getLanguage());
                } catch (Exception e) {
                    AppLog.w("AppConfig", "There was an error fetching the locale language. Use default \"" + DefaultLocaleLanguage + "\".");
                    put(AcceptLanguage, DefaultLocaleLanguage);
                }


            }};

            /**
             * Relies on Default being declared above it: interface fields initialize in textual
             * order, so putAll copies an already filled map. Later edits to Default do not reach
             * JSON.
             */
            Map<String,String> JSON = new HashMap<String, String>(){{
                putAll(Default);

                put("Content-Type", "application/json");
                put("Accept", "application/json");

            }};
        }
    }
}
