package com.ixbevio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixbevio.models.children.CampaignAdvertiser;
import com.ixbevio.models.children.Gift;
import com.ixbevio.models.children.User;
import com.ixbevio.models.children.Wallet;
import com.ixbevio.utils.gaming.GameManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Each value is stored as a string under "session.app.<key>", with no expiry. Unlike AppCache,
 * lookups match the full name. The user, the current campaign, the current gift and the gift
 * stack are kept as JSON under names of their own, outside Key.
 */
public abstract class AppSession {

	private static final String DEFAULT_SESSION_KEY_SEPARATOR = ".";
	private static final String DEFAULT_SESSION_PREFIX = "session" + DEFAULT_SESSION_KEY_SEPARATOR + "app";

	/**
	 * Staff accounts sign in with an address of this domain.
	 */
	private static final String STAFF_EMAIL_DOMAIN = "@ixbevio.com";

	private final static String NAME = "AppSessionPrivatePreferences";
	private final static int MODE = Context.MODE_PRIVATE;

	private final static String USER = "User";
	private final static String SESSION_COUNTER = "SessionCounter";
	private final static String CAMPAIGN_CURRENT = "CampaignCurrent";
	private final static String CAMPAIGN_CURRENT_LIKED = "CampaignCurrentLiked";
	private final static String GIFT_CURRENT = "GiftCurrent";
	private final static String GIFT_CURRENT_REDEEMED = "GiftCurrentRedeemed";
	private final static String GIFTS_STACK = "GiftsStack";

	private static SharedPreferences session;

	/**
	 * Must run before any other method, since every method uses this store.
	 */
	public static void configure(Context context) {
		session = context.getSharedPreferences(NAME, MODE);
	}

	// STORAGE -------------------------------------------------------------------------------------

	public static String getString(Object key) {
		return getString(key, null);
	}

	public static String getString(Object key, String defVal) {
		try {
			String value = session.getString(getKey(key), null);
			return value != null ? value : defVal;
		} catch (Exception ex) {
			return defVal;
		}
	}

	public static Boolean getBoolean(Object key) {
		return getBoolean(key, false);
	}

	/**
	 * The typed getters parse the stored string and return defVal when it is missing or
	 * unparsable. Boolean.valueOf never fails and gives false for anything but "true".
	 */
	public static Boolean getBoolean(Object key, Boolean defVal) {
		String value = getString(key, null);
		return value != null ? Boolean.valueOf(value) : defVal;
	}

	public static Long getLong(Object key) {
		return getLong(key, null);
	}

	/**
	 * Values written as text, such as a referrer id from a link, are read back here as numbers.
	 */
	public static Long getLong(Object key, Long defVal) {
		try {
			String value = getString(key, null);
			return value != null ? Long.valueOf(value.trim()) : defVal;
		} catch (Exception ex) {
			return defVal;
		}
	}

	public static Integer getInt(Object key) {
		return getInt(key, null);
	}

	public static Integer getInt(Object key, Integer defVal) {
		try {
			String value = getString(key, null);
			return value != null ? Integer.valueOf(value.trim()) : defVal;
		} catch (Exception ex) {
			return defVal;
		}
	}

	public static Double getDouble(Object key) {
		return getDouble(key, null);
	}

	public static Double getDouble(Object key, Double defVal) {
		try {
			String value = getString(key, null);
			return value != null ? Double.valueOf(value) : defVal;
		} catch (Exception ex) {
			return defVal;
		}
	}

	/**
	 * Dates are stored as milliseconds since the epoch.
	 */
	public static Date getDate(Object key) {
		Long time = getLong(key, null);
		return time != null ? new Date(time) : null;
	}

	/**
	 * A null value removes the entry.
	 */
	public static void putString(Object key, String value) {
		Editor editor = session.edit();
		if (value == null) {
			editor.remove(getKey(key));
		} else {
			editor.putString(getKey(key), value);
		}
		editor.commit();
	}

	public static void putBoolean(Object key, Boolean value) {
		putString(key, value != null ? value.toString() : null);
	}

	public static void putLong(Object key, Long value) {
		putString(key, value != null ? value.toString() : null);
	}

	public static void putInt(Object key, Integer value) {
		putString(key, value != null ? value.toString() : null);
	}

	public static void putDouble(Object key, Double value) {
		putString(key, value != null ? value.toString() : null);
	}

	public static void putDate(Object key, Date value) {
		putLong(key, value != null ? value.getTime() : null);
	}

	public static boolean has(Object key) {
		return session.contains(getKey(key));
	}

	public static void remove(Object key) {
		Editor editor = session.edit();
		editor.remove(getKey(key));
		editor.commit();
	}

	/**
	 * Clears every entry in this file: the user, the token and all settings.
	 */
	public static void removeAll() {
		Editor editor = session.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * A missing or unparsable count counts as 0, so the first call stores 1.
	 */
	public static void incrementInt(Object key) {
		putInt(key, getInt(key, 0) + 1);
	}

	public static void incrementGameCounter(Key key) {
		incrementInt(key);
	}

	public static void incrementSessionCounter() {
		incrementInt(SESSION_COUNTER);
	}

	private static String getKey(Object key) {
		// Key "UserToken" is stored as "session.app.UserToken".
		return DEFAULT_SESSION_PREFIX + DEFAULT_SESSION_KEY_SEPARATOR + key;
	}

	// USER ----------------------------------------------------------------------------------------

	/**
	 * Parsed on every call, so changes to the returned user are kept only through setUser.
	 */
	public static User getUser() {
		String json = getString(USER);
		if (json == null) {
			return null;
		}
		try {
			return AppConstants.GSON.fromJson(json, User.class);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * A null user removes the stored one. A user that carries a token also replaces UserToken;
	 * one without a token keeps the stored token.
	 */
	public static void setUser(User user) {
		if (user == null) {
			remove(USER);
			return;
		}
		putString(USER, AppConstants.GSON.toJson(user));
		if (user.getToken() != null) {
			putString(Key.UserToken, user.getToken());
		}
	}

	/**
	 * Null when there is no session user or the user has no wallet.
	 */
	public static Wallet getWallet() {
		User user = getUser();
		return user != null ? user.getWallet() : null;
	}

	public static boolean isLoggedIn() {
		return has(USER) && has(Key.UserToken);
	}

	/**
	 * A user who came in through neither Facebook nor Google, or no user at all.
	 */
	public static boolean isAnonymousUser() {
		return !isLoggedIn()
				|| (!getBoolean(Key.UserLoginFacebook, false) && !getBoolean(Key.UserLoginGoogle, false));
	}

	public static boolean isIxbevioUser() {
		User user = getUser();
		String email = user != null ? user.getEmail() : null;
		return email != null && email.trim().toLowerCase().endsWith(STAFF_EMAIL_DOMAIN);
	}

	public static boolean isFirstTime() {
		return getBoolean(Key.UserFirstTime, false);
	}

	public static boolean isViewedTutorial() {
		return getBoolean(Key.TutorialViewed, false);
	}

	/**
	 * Only one login kind is on at a time: UserLoginFacebook or UserLoginGoogle.
	 */
	public static void loginWith(Key key) {
		remove(Key.UserLoginFacebook);
		remove(Key.UserLoginGoogle);
		putBoolean(key, Boolean.TRUE);
	}

	/**
	 * Saves the user and the game's counters, to be sent later by UserService.notifyGaming. Until
	 * then UserNotified is false, so GameManager restores the counters and UserService.get answers
	 * from the session user.
	 */
	public static void setUserNotify(User user, GameManager gameManager) {
		setUser(user);
		putString(Key.UserNotifiedData, gameManager.getData().toJson());
		putBoolean(Key.UserNotified, Boolean.FALSE);
	}

	// CAMPAIGN ------------------------------------------------------------------------------------

	public static CampaignAdvertiser getCurrentCampaign() {
		String json = getString(CAMPAIGN_CURRENT);
		if (json == null) {
			return null;
		}
		try {
			return AppConstants.GSON.fromJson(json, CampaignAdvertiser.class);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * A new current campaign starts as not liked. A null one removes it.
	 */
	public static void setCurrentCampaign(CampaignAdvertiser campaign) {
		remove(CAMPAIGN_CURRENT_LIKED);
		putString(CAMPAIGN_CURRENT, campaign != null ? AppConstants.GSON.toJson(campaign) : null);
	}

	public static boolean hasCurrentCampaign() {
		CampaignAdvertiser campaign = getCurrentCampaign();
		return campaign != null && campaign.has();
	}

	/**
	 * True once marked here, or when the server sent the campaign as liked.
	 */
	public static boolean isCurrentCampaignLiked() {
		CampaignAdvertiser current = getCurrentCampaign();
		if (current == null) {
			return false;
		}
		return getBoolean(CAMPAIGN_CURRENT_LIKED, false)
				|| (current.getCampaign() != null && Boolean.TRUE.equals(current.getCampaign().getLiked()));
	}

	public static void markCurrentCampaignLike() {
		putBoolean(CAMPAIGN_CURRENT_LIKED, Boolean.TRUE);
	}

	// GIFT ----------------------------------------------------------------------------------------

	public static Gift getCurrentGift() {
		String json = getString(GIFT_CURRENT);
		if (json == null) {
			return null;
		}
		try {
			return AppConstants.GSON.fromJson(json, Gift.class);
		} catch (Exception ex) {
			return null;
		}
	}

	public static void setCurrentGift(Gift gift) {
		putString(GIFT_CURRENT, gift != null ? AppConstants.GSON.toJson(gift) : null);
	}

	public static boolean hasCurrentGift() {
		return getCurrentGift() != null;
	}

	/**
	 * The redeemed mark holds the gift id, so it applies only while that gift is current.
	 */
	public static boolean isCurrentGiftRedeemed() {
		Gift gift = getCurrentGift();
		Long redeemed = getLong(GIFT_CURRENT_REDEEMED, null);
		return gift != null && redeemed != null && redeemed.equals(gift.getId());
	}

	public static void markCurrentGiftRedeem() {
		Gift gift = getCurrentGift();
		if (gift == null) {
			return;
		}
		putLong(GIFT_CURRENT_REDEEMED, gift.getId());
	}

	/**
	 * Starts the gift's time now, under GiftCurrentDate + "." + id, which Gift.getTime reads.
	 */
	public static void markGiftReceived(Gift gift) {
		putDate(Key.GiftCurrentDate + DEFAULT_SESSION_KEY_SEPARATOR + gift.getId(), new Date());
	}

	/**
	 * A fresh list on every call, empty when nothing is stored.
	 */
	public static List<Gift> getGiftsStack() {
		String json = getString(GIFTS_STACK);
		List<Gift> stack = new ArrayList<>();
		if (json == null) {
			return stack;
		}
		try {
			Gift[] gifts = AppConstants.GSON.fromJson(json, Gift[].class);
			if (gifts != null) {
				stack.addAll(Arrays.asList(gifts));
			}
		} catch (Exception ex) {
			// nothing
		}
		return stack;
	}

	/**
	 * A null or empty list removes the stack.
	 */
	public static void setGiftsStack(List<Gift> gifts) {
		if (gifts == null || gifts.isEmpty()) {
			remove(GIFTS_STACK);
			return;
		}
		putString(GIFTS_STACK, AppConstants.GSON.toJson(gifts.toArray(new Gift[gifts.size()])));
	}

	public static boolean hasGiftsStack() {
		return !getGiftsStack().isEmpty();
	}

	/**
	 * The gift goes to the end of the stack and counts as received now.
	 */
	public static void addGiftToStack(Gift gift) {
		List<Gift> stack = getGiftsStack();
		stack.add(gift);
		setGiftsStack(stack);
		markGiftReceived(gift);
	}

	/**
	 * toString is the constant's name, which is also the stored name. Per-item keys append "."
	 * and an id, as in GiftCurrentViewsCount + "." + id.
	 */
	public enum Key {
		BenefitTierCouponRedeem,
		CacheVersion,
		Deeplink,
		DeviceOperator,
		DeviceToken,
		GameJackpotCount,
		GameSpecialWin,
		GiftCurrentDate,
		GiftCurrentViewsCount,
		GiftOpen,
		GiftReferrer,
		LockscreenLastBalance,
		MartinFierroCode,
		SettingLockscreenDemoLuckyGift,
		SettingLockscreenDemoLuckyGiftId,
		SettingLockscreenDemoUmecoins,
		SettingLockscreenEnabled,
		SettingLockscreenFrequency,
		SettingLockscreenTime,
		SettingLockscreenUnlockBySwipe,
		TutorialViewed,
		UserBalance,
		UserFirstTime,
		UserInstallReferrer,
		UserLocationLatitude,
		UserLocationLongitude,
		UserLoginFacebook,
		UserLoginFacebookToken,
		UserLoginGoogle,
		UserLoginGoogleToken,
		UserNotified,
		UserNotifiedData,
		UserNotifying,
		UserReferrer,
		UserToken
	}

}
