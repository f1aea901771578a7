package com.apps.videotoaudio.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.apps.videotoaudio.R;

/**
 * Strings kept in the default shared preferences. Until a value is stored, the first audio format
 * of array_audioformats_list is given, so a fresh install has a format chosen.
 */
public class PreferenceUtils {

    public static void setDefaults(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getDefaults(String key, Context context) {
        String firstFormat = context.getResources().getStringArray(R.array.array_audioformats_list)[0];
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, firstFormat);
    }
}
