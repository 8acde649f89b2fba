/*
 * Stores and reads single typed values in a private SharedPreferences file whose name comes from
 * the default preferences under "preferencesFileName", falling back to "tmp". Each call looks that
 * name up again, so changing it sends all later reads and writes to another file.
 */
package de.velnerex.crm.core.persistence.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PersistenceLogicController {

    public static void persistString(Context context, String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so an
        // immediate read sees the new value.
        getSharedPrefs(context).edit().putString(key, value).apply();
    }

    public static void persistBoolean(Context context, String key, boolean value) {
        getSharedPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void persistInt(Context context, String key, int value) {
        getSharedPrefs(context).edit().putInt(key, value).apply();
    }

    public static void persistLong(Context context, String key, long value) {
        getSharedPrefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        // A missing key gives defValue, but a key stored with another type makes SharedPreferences
        // throw ClassCastException.
        return ((contains(context, key)) ? getSharedPrefs(context).getString(key, defValue) : defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return ((contains(context, key)) ? getSharedPrefs(context).getBoolean(key, defValue) : defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return ((contains(context, key)) ? getSharedPrefs(context).getInt(key, defValue) : defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return ((contains(context, key)) ? getSharedPrefs(context).getLong(key, defValue) : defValue);
    }

    public static void remove(Context context, String key) {
        // The contains check skips opening an editor when nothing is stored under the key.
        if (contains(context, key))
            getSharedPrefs(context).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences pref = getSharedPrefs(context);
        // A null store reads as an absent key, so getters return their defaults.
        return pref != null && pref.contains(key);
    }


    private static SharedPreferences getSharedPrefs(Context context) {
        // For example, with no "preferencesFileName" entry, every value goes to the private file
        // "tmp".
        return context.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferences(context).getString(
                        "preferencesFileName", "tmp"), Context.MODE_PRIVATE);
    }
}
