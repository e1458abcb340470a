/*
 * Stores and reads string and boolean settings in one private SharedPreferences file named by
 * SETTING. Each put opens a fresh editor and commits at once, and each get returns the caller's
 * default when the key is absent.
 */
package belviRel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences读写。
 */
public class SharedPrefsUtil {
	public static final String SETTING = "moa_setting";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
	}

	public static void putValue(Context context, String key, String value) {
		// commit() writes on the calling thread; its success flag is dropped.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void putValue(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static boolean getValue(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}
}
