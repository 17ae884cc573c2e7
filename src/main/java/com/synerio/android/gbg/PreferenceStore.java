/*
 * Thin typed wrappers over one SharedPreferences file. Each getter returns the stored value or the
 * given default, and each setter writes one key.
 */
package com.synerio.android.gbg;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings and saved JSON, in the default shared preferences that earlier versions used
 * too (the migration reads their values).
 */
public class PreferenceStore {

    /**
     * Going through the application context gives the same default file, whichever context a
     * caller passes.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        // If a key was stored under another type, SharedPreferences throws ClassCastException
        // rather than returning the default.
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInteger(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
