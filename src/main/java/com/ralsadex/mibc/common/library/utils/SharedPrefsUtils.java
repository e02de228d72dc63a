/*
 * Reads and writes int and long values in the app's default SharedPreferences. The preferences
 * object and one editor are cached in static fields by the first call that needs them, using that
 * call's Context. Later calls reuse them whatever Context they pass. Each put commits before
 * returning.
 */
package com.ralsadex.mibc.common.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SharedPrefsUtils {

    /**
     * Filled lazily by the first call of any method; after that the context argument is ignored.
     */
    private static SharedPreferences sharedPrefs = null;
    /**
     * Shared by both put methods, so values written by one are committed together with the other's
     * pending edits on the same editor.
     */
    private static SharedPreferences.Editor prefEditor = null;

    /**
     *
     * 获取int型key的值
     */
    public static int getPrefInt(Context context, String key, int defValue) {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPrefs.getInt(key, defValue);
    }

    /**
     *
     * 获取long型key的值
     */
    public static long getPrefLong(Context context, String key, long defValue) {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return sharedPrefs.getLong(key, defValue);
    }

    /**
     * 向存储器中写入int型值
     */
    public static void putPrefInt(Context context, String key, int value) {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (prefEditor == null) {
            prefEditor = sharedPrefs.edit();
        }
        prefEditor.putInt(key, value);
        // commit writes synchronously, so the value is on disk when this returns, at the cost of
        // blocking the calling thread.
        prefEditor.commit();
    }

    /**
     * 向存储器中写入long型值
     */
    public static void putPrefLong(Context context, String key, long value) {
        if (sharedPrefs == null) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (prefEditor == null) {
            prefEditor = sharedPrefs.edit();
        }
        prefEditor.putLong(key, value);
        prefEditor.commit();
    }
}
