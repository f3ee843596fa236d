/*
 * Stores the stats settings as longs and booleans in a private SharedPreferences file, through one
 * shared instance.
 */
package com.wa.base.wa.component;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the stats settings in the app's SharedPreferences.
 */
public class WaSettingProvider {
    private static final String PREFERENCES_NAME = "wa_setting";
    private static final WaSettingProvider sInstance = new WaSettingProvider();
    private SharedPreferences mPreferences;

    public static WaSettingProvider getInstatnce() {
        return sInstance;
    }

    /**
     * Must run before any get or put, because they all go through mPreferences, which is null
     * until then.
     */
    public void init(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    /**
     * apply writes to disk asynchronously, but getLong sees the new value at once.
     */
    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
