/*
 * Wraps one SharedPreferences file named after the app package, kept in static fields together
 * with a single shared Editor. init() must run before any other method, because every getter and
 * writer dereferences those fields. Each put, remove and clear commits synchronously right away.
 * The one-argument getters fall back to fixed defaults: an empty string, false or 0.
 */
package com.belbetra.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.belbetra.base.CldBase;

import java.util.Map;

/**
 * <p>
 * <b>Title</b>: CldSetting.java
 * </p>
 * 
 * <p>
 * Description:内存访问保存类
 * </p>
 */
public class CldSetting {
    /**
     * One Editor, created in init(), is reused by every write; because each write commits at once,
     * no edits stay pending between calls.
     */
    private static SharedPreferences.Editor editor = null;

    private static SharedPreferences preferences = null;

    public static void init() {
        Context ctx = CldBase.getAppContext();
        // On Ice Cream Sandwich and later the file is opened with MODE_MULTI_PROCESS, so writes
        // made by other processes are reloaded; earlier releases use plain private mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            preferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_MULTI_PROCESS);
        }
        else {
            preferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        }
        editor = preferences.edit();
    }

    public static void put(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit() writes to disk before returning; its boolean result is ignored, so a failed
        // write goes unreported.
        editor.commit();
    }

    public static void put(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static void put(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void put(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public static void put(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(String key) {
        // A missing key yields an empty string, not null; use the two-argument overload to tell
        // the two cases apart.
        return preferences.getString(key, "");
    }

    public static String getString(String key, String defValues) {
        return preferences.getString(key, defValues);
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValues) {
        return preferences.getBoolean(key, defValues);
    }

    public static float getFloat(String key) {
        return preferences.getFloat(key, 0);
    }

    public static long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public static long getLong(String key, long defValues) {
        return preferences.getLong(key, defValues);
    }

    public static int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public static int getInt(String key, int defValues) {
        return preferences.getInt(key, defValues);
    }

    public static Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public static boolean isContains(String key) {
        return preferences.contains(key);
    }

    public static void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public static void clear() {
        // Removes every key in this package-named file, not only keys written through this class.
        editor.clear().commit();
    }
}
