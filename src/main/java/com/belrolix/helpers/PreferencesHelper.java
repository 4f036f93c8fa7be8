package com.belrolix.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Text values kept in the app's default SharedPreferences.
 */
public class PreferencesHelper {

    // Clave del token FCM del dispositivo
    public static final String TAG_GCMCODE = "GCMCODE";

    /**
     * @return the stored value, or "" when there is none
     */
    public static String get(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, "");
    }

    public static void set(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(key, value).apply();
    }
}
