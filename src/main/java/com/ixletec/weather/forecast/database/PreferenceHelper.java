/*
 * Reads settings: booleans come from the default SharedPreferences, with false when a key is
 * absent, while text and JSON objects go through SharedPreference.
 */
package com.ixletec.weather.forecast.database;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.utility.SharedPreference;

import java.lang.reflect.Type;

/** Reads the app's settings from the default SharedPreferences file. */
public class PreferenceHelper {

    public static boolean getBooleanSPR(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static boolean isLockScreenEnable(Context context) {
        return getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = SharedPreference.getString(context, key, "");
        // A key with no saved text gives null; otherwise Gson decodes into type and the caller
        // casts the result.
        return json.isEmpty() ? null : new Gson().fromJson(json, type);
    }

    public String getStringKey(String key, Context context) {
        return SharedPreference.getString(context, key, "");
    }
}
