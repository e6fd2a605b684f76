/*
 * A key-value cache whose entries expire, kept in a private SharedPreferences file. configure must
 * run before any other call; Application.setupStores does this and then clears either everything,
 * when needRemoveAll reports a new version, or only the expired entries. Each put removes the
 * key's old entry and writes a name that carries an absolute expiry. Each get scans all stored
 * names with isKey, deletes an expired match and returns the default. The typed getters and
 * putters convert through strings, and updateNGOCause adds a donation to the cached NGO list and
 * rewrites it.
 */
package com.ixbevio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixbevio.BuildConfig;
import com.ixbevio.models.children.Cause;
import com.ixbevio.models.children.NGO;
import com.ixbevio.models.children.Progress;
import com.ixbevio.utils.ImageUtils;

import java.util.Map;

/**
 * Each value is stored as a string under "cache.app.<expiry millis>.<key>". Lookups match on the
 * prefix and the whole key after the expiry, so "coupons" does not match "wallets.coupons".
 */
public class AppCache {

	public static final String DEFAULT_CACHE_KEY_SEPARATOR = ".";
	/**
	 * split takes a regular expression, so the dot is escaped in order to split on literal dots.
	 */
	public static final String DEFAULT_CACHE_KEY_SEPARATOR_REGEXP = "\\" + DEFAULT_CACHE_KEY_SEPARATOR;
	public static final String DEFAULT_CACHE_PREFIX = "cache" + DEFAULT_CACHE_KEY_SEPARATOR + "app";

	public static final long BY_SECOND = 1000;
	public static final long BY_MINUTE = BY_SECOND * 60;
	public static final long BY_HOUR = BY_MINUTE * 60;
	public static final long BY_DAY = BY_HOUR * 24;
	/**
	 * A month here is a fixed 30 days; DEFAULT_CACHE_TIME keeps puts that give no time for one
	 * minute.
	 */
	public static final long BY_MONTH = BY_DAY * 30;
	public static final long DEFAULT_CACHE_TIME = BY_MINUTE;

	private final static String NAME = "AppCachePrivatePreferences";
	private final static int MODE = Context.MODE_PRIVATE;

	private static SharedPreferences cache;

	public static void configure(Context context) {
		cache = context.getSharedPreferences(NAME, MODE);
	}

	public static String getString(Object key) {
		return getString(key, null);
	}

	/**
	 * The first stored name for the key is used, and the map's iteration order decides which one
	 * when several match. An expired match is deleted and defVal is returned.
	 */
	public static String getString(Object key, String defVal) {
		String value = defVal;
		// The editor is committed in finally even when nothing was removed, so reading an expired
		// entry deletes it as a side effect.
		Editor editor = cache.edit();
		try {
			Map<String, ?> map = cache.getAll();
			String keyName = key.toString();
			for (String storedName : map.keySet()) {
				if (isKey(storedName, keyName)) {
					if (isExpirated(storedName)) {
						editor.remove(storedName);
					} else {
						// A value that is not a String fails this cast; the catch then leaves
						// value at defVal.
						value = (String) map.get(storedName);
						if (value == null) {
							value = defVal;
						}
					}
					break;
				}
			}
		} catch (Exception ex) {
			// nothing
		} finally {
			editor.commit();
		}
		return value;
	}

	public static Boolean getBoolean(Object key) {
		return getBoolean(key, false);
	}

	public static Boolean getBoolean(Object key, Boolean defVal) {
		try {
			String value = getString(key, null);
			// Boolean.valueOf gives false for any text other than "true" in any case, and a failed
			// lookup gives defVal.
			return value != null ? Boolean.valueOf(value) : defVal;
		} catch (Exception ex) {
			return defVal;
		}
	}

	public static Long getLong(Object key) {
		return getLong(key, null);
	}

	public static Long getLong(Object key, Long defVal) {
		try {
			String value = getString(key, null);
			// A stored string that does not parse, such as "abc", gives defVal instead of
			// throwing.
			return value != null ? Long.valueOf(value) : defVal;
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
			return value != null ? Integer.valueOf(value) : defVal;
		} catch (Exception ex) {
			return defVal;
		}
	}

	public static Float getFloat(Object key) {
		return getFloat(key, null);
	}

	public static Float getFloat(Object key, Float defVal) {
		try {
			String value = getString(key, null);
			return value != null ? Float.valueOf(value) : defVal;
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

	public static void putString(Object key, String value) {
		putString(key, value, DEFAULT_CACHE_TIME);
	}

	public static void putString(Object key, String value, long time) {
		// Removing first keeps one entry per key, because the new name differs from the old one by
		// its expiry. Example: putString(Key.Games, v) at 1000 ms writes "cache.app.61000.games".
		remove(key);
		Editor editor = cache.edit();
		editor.putString(getKey(key, time), value);
		editor.commit();
	}

	public static void putBoolean(Object key, Boolean value) {
		putBoolean(key, value, DEFAULT_CACHE_TIME);
	}

	public static void putBoolean(Object key, Boolean value, long time) {
		putString(key.toString(), value.toString(), time);
	}

	public static void putLong(Object key, Long value) {
		putLong(key, value, DEFAULT_CACHE_TIME);
	}

	public static void putLong(Object key, Long value, long time) {
		putString(key, value.toString(), time);
	}

	public static void putInt(Object key, Integer value) {
		putInt(key, value, DEFAULT_CACHE_TIME);
	}

	public static void putInt(Object key, Integer value, long time) {
		putString(key, value.toString(), time);
	}

	public static void putFloat(Object key, Float value) {
		putFloat(key, value, DEFAULT_CACHE_TIME);
	}

	public static void putFloat(Object key, Float value, long time) {
		putString(key, value.toString(), time);
	}

	public static void putDouble(Object key, Double value) {
		putDouble(key, value, DEFAULT_CACHE_TIME);
	}

	public static void putDouble(Object key, Double value, long time) {
		putString(key.toString(), value.toString(), time);
	}

	/**
	 * True only for an entry that has not expired; the lookup deletes an expired entry and reports
	 * it as absent.
	 */
	public static boolean has(Object key) {
		return getString(key) != null;
	}

	public static void remove(Object key) {
		try {
			Map<String, ?> map = cache.getAll();
			String keyName = key.toString();
			for (String storedName : map.keySet()) {
				// Only the first match is removed, which is enough while puts keep one entry per
				// key.
				if (isKey(storedName, keyName)) {
					SharedPreferences.Editor editor = cache.edit();
					editor.remove(storedName);
					editor.commit();
					break;
				}
			}
		} catch (Exception ex) {
			// nothing
		}
	}

	public static void removeAll() {
		Editor editor = cache.edit();
		// clear drops every entry in this preferences file, not only the cache.app ones.
		editor.clear();
		editor.commit();
		ImageUtils.removeAllFromCache();
	}

	public static void removeExpirated() {
		Editor editor = cache.edit();
		try {
			Map<String, ?> map = cache.getAll();
			for (String storedName : map.keySet()) {
				// Names outside the cache prefix are left alone.
				if (storedName.startsWith(DEFAULT_CACHE_PREFIX) && isExpirated(storedName)) {
					editor.remove(storedName);
				}
			}
		} catch (Exception ex) {
			// nothing
		} finally {
			editor.commit();
		}
	}

	// keys look like "cache.app.<expiration millis>.<key>"
	private static boolean isExpirated(String key) {
		try {
			if (!key.startsWith(DEFAULT_CACHE_PREFIX)) {
				return false;
			}
			long now = System.currentTimeMillis();
			String[] keys = key.split(DEFAULT_CACHE_KEY_SEPARATOR_REGEXP);
			if (keys.length == 0) {
				keys = key.split(DEFAULT_CACHE_KEY_SEPARATOR);
			}
			// Index 2 is the expiry: "cache.app.61000.games.winned" splits into cache, app, 61000,
			// games and winned. A name whose expiry does not parse returns false, so it never
			// expires.
			long time = Long.parseLong(keys[2]);
			return time < now;
		} catch (Exception ex) {
			return false;
		}
	}

	// true when name is "cache.app.<expiration millis>.<key>" for exactly this key
	private static boolean isKey(String name, String key) {
		// The limit of 4 keeps dots inside the key: "cache.app.61000.games.winned" splits into
		// cache, app, 61000 and games.winned, which matches Key.GamesWinned but not Key.Games.
		String[] parts = name.split(DEFAULT_CACHE_KEY_SEPARATOR_REGEXP, 4);
		return name.startsWith(DEFAULT_CACHE_PREFIX) && parts.length == 4 && parts[3].equals(key);
	}

	private static String getKey(Object key, Long time) {
		// The expiry is absolute: the current millis plus time.
		return DEFAULT_CACHE_PREFIX + DEFAULT_CACHE_KEY_SEPARATOR + (System.currentTimeMillis() + time) + DEFAULT_CACHE_KEY_SEPARATOR + key;
	}

	public static boolean needRemoveAll() {
		// Returns true when the stored version differs or is absent, and records the current
		// version, so a second call in the same version returns false.
		if (BuildConfig.VERSION_NAME.equals(AppSession.getString(AppSession.Key.CacheVersion))) {
			return false;
		}
		AppSession.putString(AppSession.Key.CacheVersion, BuildConfig.VERSION_NAME);
		return true;
	}

	public static void updateNGOCause(Long ngoId, Long causeId, Double donation) {
		String value = AppCache.getString(Key.NGOS);
		if (value == null) {
			return;
		}
		NGO[] ngos = NGO.fromJson(value, NGO[].class);
		if (ngos == null || ngos.length == 0) {
			return;
		}
		NGO ngo = null;
		for (NGO item : ngos) {
			if (item.getId().equals(ngoId)) {
				ngo = item;
				break;
			}
		}
		if (ngo == null) {
			return;
		}
		Cause[] causes = ngo.getCauses();
		if (causes == null || causes.length == 0) {
			return;
		}
		for (Cause cause : causes) {
			// Only the matching cause's balance grows; if no cause has that id, the list is still
			// written back unchanged.
			if (cause.getId().equals(causeId)) {
				Progress progress = cause.getProgress();
				progress.setBalance(progress.getBalance() + donation);
				break;
			}
		}
		// Rewriting the list resets its expiry to one day from now, whatever expiry it had before.
		AppCache.putString(AppCache.Key.NGOS, NGO.toJson(ngos), BY_DAY);
	}

	public enum Key {
		NGOS("ngos"),
		Gifts("gifts"),
		Levels("levels"),
		Coupons("coupons"),
		Benefits("benefits"),
		Interests("interests"),
		Games("games"),
		GamesWinned("games.winned"),
		Achievements("achievements"),
		CampaignsLikes("campaigns.likes"),
		CampaignsQueue("campaigns.queue"),
		CampaignsQueueTime("campaigns.queue.time"),
		CampaignsQueueCurrent("campaigns.queue.current"),
		UserFriends("user.friends"),
		UserAchievements("user.achievements"),
		WalletsSummary("wallets.summary"),
		WalletsCampaigns("wallets.campaigns"),
		WalletsBenefits("wallets.benefits"),
		WalletsFriends("wallets.friends"),
		WalletsDonations("wallets.donations"),
		WalletsCoupons("wallets.coupons");

		private String key;

		private Key(String key) {
			this.key = key;
		}

		@Override
		public String toString() {
			// This text is the stored key that getKey and isKey use through key.toString(); dotted
			// names work because isKey splits with a limit.
			return key;
		}
	}

}
