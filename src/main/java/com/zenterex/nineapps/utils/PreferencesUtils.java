/*
 * Stores and reads strings in the app's default shared preferences. putString uses commit, which
 * writes synchronously before it returns.
 */
package com.zenterex.nineapps.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesUtils {
    public static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * @return the value, null when absent
     */
    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
