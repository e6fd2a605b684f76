/*
 * Sets up the app at process start. onCreate stores the instance, then configures the AppSession
 * and AppCache stores, tracking, the Facebook SDK, the shared services and started services, and
 * the blur helper, and finally asks the Play install-referrer API. The order matters: the stores
 * are configured before the steps that read and write them, and the referrer callback reports
 * through UserService.shared, which setupServices assigns. getInstance and getContext give the
 * instance to code that has no Context; both return null before onCreate has run.
 */
package com.ixbevio.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.FacebookSdk;
import com.ixbevio.app.utils.AppCache;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.services.children.android.lockscreen.LockscreenService;
import com.ixbevio.services.children.android.notifications.FirebaseInstanceIDService;
import com.ixbevio.services.children.android.notifications.FirebaseMessagingService;
import com.ixbevio.services.children.app.BenefitService;
import com.ixbevio.services.children.app.CampaignService;
import com.ixbevio.services.children.app.GameService;
import com.ixbevio.services.children.app.GiftService;
import com.ixbevio.services.children.app.HelpService;
import com.ixbevio.services.children.app.NGOService;
import com.ixbevio.services.children.app.SettingService;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.children.app.WalletService;
import com.ixbevio.utils.BlurUtils;

public class Application extends android.app.Application {
	private static Application INSTANCE;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any setup step, so code reached from those steps can already use getInstance
		// and getContext.
		INSTANCE = this;
		// setup sdks
		setupStores();
		setupTracking();
		setupSocial();
		setupServices();
		setupAppearence();
		checkInstallReferrer();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing here, before onCreate, lets classes in secondary dex files load on platforms
		// without built-in multidex support.
		MultiDex.install(this);
	}

	private void setupStores() {
		// Both stores are static and every later step reads them, so they are configured first.
		AppSession.configure(this.getApplicationContext());
		AppCache.configure(this.getApplicationContext());
		// default demo coins lockscreen
		AppSession.putBoolean(AppSession.Key.SettingLockscreenDemoUmecoins, Boolean.TRUE);
		// clean sessions
		AppSession.remove(AppSession.Key.MartinFierroCode);
		AppSession.remove(AppSession.Key.UserNotifying);
		AppSession.remove(AppSession.Key.UserNotified);
		// clear the whole cache on a new version, otherwise only the expired entries
		if (AppCache.needRemoveAll()) {
			// needRemoveAll also records the current version name, so this full clear runs only on
			// the first launch after the version changes or when no version is stored; removeAll
			// also empties the image cache.
			AppCache.removeAll();
		} else {
			AppCache.removeExpirated();
		}
	}

	private void setupTracking() {
		AppTracking.configure(this.getApplicationContext());
	}

	private void setupSocial() {
		FacebookSdk.sdkInitialize(this.getApplicationContext());
	}

	private void setupServices() {
		Context context = this.getApplicationContext();
		// Each service's static shared field is replaced on every process start, and must be set
		// before setupUser, the started services and the referrer callback use it.
		NGOService.shared = new NGOService(context);
		UserService.shared = new UserService(context);
		SettingService.shared = new SettingService(context);
		BenefitService.shared = new BenefitService(context);
		CampaignService.shared = new CampaignService(context);
		WalletService.shared = new WalletService(context);
		GiftService.shared = new GiftService(context);
		GameService.shared = new GameService(context);
		HelpService.shared = new HelpService(context);
		// booting process
		setupUser();
		startServiceLockscreen();
		startService(FirebaseInstanceIDService.class);
		startService(FirebaseMessagingService.class);
	}

	private void setupAppearence() {
		BlurUtils.init(this);
	}

	private void setupUser() {
	}

	public void startServiceLockscreen() {
		// On Android O and later the service is first started through startForegroundService. The
		// plain startService below runs on every version. A refused start, as for a process started
		// in the background, is logged like those of startService, so the boot steps still run.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				this.startForegroundService(new Intent(this, LockscreenService.class));
			} catch (Exception ex) {
				AppLog.e("Error on start service " + LockscreenService.class, ex);
			}
		}
		startService(LockscreenService.class);
	}

	public void startService(Class<?> serviceClass) {
		// Exceptions from the platform, such as a refused start, are logged and swallowed, so the
		// remaining boot steps still run.
		try {
			startService(new Intent(this, serviceClass));
		} catch (Exception ex) {
			AppLog.e("Error on start service " + serviceClass, ex);
		}
	}

	private void checkInstallReferrer() {
		// The lookup is skipped once UserInstallReferrer is stored, and the callback stores it for
		// every response code, failures included.
		if (AppSession.has(AppSession.Key.UserInstallReferrer)) {
			return;
		}
		try {
			final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
			// startConnection returns at once; the listener runs later and may run after onCreate
			// has returned.
			referrerClient.startConnection(new InstallReferrerStateListener() {
				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {
					AppSession.putBoolean(AppSession.Key.UserInstallReferrer, Boolean.TRUE);
					switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						saveInstallReferrer(referrerClient);
						break;
					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						// API not available on the current Play Store app.
						referrerClient.endConnection();
						break;
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
						// Connection couldn't be established.
						referrerClient.endConnection();
						break;
					}
				}

				@Override
				public void onInstallReferrerServiceDisconnected() {

				}
			});
		} catch (Exception ex) {
			AppLog.e("Error when trying to get the connection with play store", ex);
		}
	}

	private void saveInstallReferrer(InstallReferrerClient referrerClient) {
		try {
			ReferrerDetails response = referrerClient.getInstallReferrer();
			String campaign = response.getInstallReferrer();
			// Both timestamps are in seconds and go to installReferrer unchanged, together with
			// the raw referrer string.
			long clickAt = response.getReferrerClickTimestampSeconds();
			long installAt = response.getInstallBeginTimestampSeconds();
			UserService.shared.installReferrer(campaign, clickAt, installAt);
		} catch (Exception ex) {
			AppLog.e("Error when trying to get the referrer data", ex);
		} finally {
			// Running endConnection in finally closes the client whether reading the details or
			// reporting them fails.
			referrerClient.endConnection();
		}
	}

	public static Application getInstance() {
		return INSTANCE;
	}

	public static Context getContext() {
		// Null until onCreate has assigned INSTANCE.
		if (INSTANCE != null) {
			return INSTANCE.getApplicationContext();
		}
		return null;
	}

}
