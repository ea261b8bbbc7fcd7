/*
 * Wraps a single shared preferences file in static getters and putters. Each getter returns the
 * stored value or the given default. Each putter commits one key through apply.
 */
package com.galnodor.ota.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to one SharedPreferences file, opened by init (OtaApp.onCreate).
 */
public class EasySP {
    /**
     * Null until init runs, so a get or put before init throws NullPointerException. A later init
     * replaces it with the newly named file.
     */
    private static SharedPreferences sp;

    public static void init(Context context, String fileName) {
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once, so a following get sees the value, and
        // writes to disk in the background.
        sp.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
