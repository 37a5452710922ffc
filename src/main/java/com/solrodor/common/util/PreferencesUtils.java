/*
 * Gives typed get and put calls over one SharedPreferences file, so callers such as DeviceUtils
 * share values by key name alone.
 */
package com.solrodor.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the one preferences file "dovpn_prefs" (MODE_PRIVATE), opened through the application
 * context whatever context is passed. A missing key reads as "", 0, 0L or false, or as the
 * default the caller passes. Writes use apply().
 */
public class PreferencesUtils {
    private static final String PREFS_NAME = "dovpn_prefs";

    private SharedPreferences sharedPreferences;

    private PreferencesUtils(Context context) {
        Context appContext = context.getApplicationContext();
        // getApplicationContext can return null for some contexts; falling back to the passed
        // context keeps the constructor from failing.
        if (appContext == null) {
            appContext = context;
        }
        sharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on every call. All wrappers still see the same data, since within a
     * process the platform hands back one shared SharedPreferences object per file name.
     */
    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException rather than
     * returning the default.
     */
    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return sharedPreferences.getInt(key, def);
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0L);
    }

    public long getLong(String key, long def) {
        return sharedPreferences.getLong(key, def);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a get
     * right after a put sees the new value, but a process that dies just after may lose it; no put
     * reports a failure.
     */
    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
