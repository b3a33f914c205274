/*
 * Wraps one private preferences file, reached through the application context; each getInstance
 * call makes a new wrapper over that same file.
 */
package com.sylarex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes long values in the app's shared preferences.
 */
public class SharedPreferencesManager {

    private static final String PREFERENCES_NAME = "prayers_preferences";
    private final SharedPreferences preferences;

    private SharedPreferencesManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesManager getInstance(Context context) {
        return new SharedPreferencesManager(context);
    }

    /**
     * Returns 0 when the key is absent.
     */
    public long getLongValue(String key) {
        // Zero doubles as absent, so a stored 0 cannot be told from a missing key.
        return preferences.getLong(key, 0L);
    }

    public void putLongValue(String key, long value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putLong(key, value).apply();
    }

    public void removeAValue(String key) {
        preferences.edit().remove(key).apply();
    }
}
