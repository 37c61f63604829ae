package com.dratafen.instant;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;

public class TinyDB {

    private static TinyDB instance;
    private final SharedPreferences preferences;

    private TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized TinyDB getInstance(Context context) {
        if (instance == null) {
            instance = new TinyDB(context);
        }
        return instance;
    }

    public int getInt(String key) {
        // An absent key reads as 0.
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
