package com.example.project.yunxianfeng.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's local store, kept in SharedPreferences.
 */
public class ELS {

    private static final String PREFS_NAME = "els";
    private static final String[] USER_INFO = {"Token", "UserId"};
    private final SharedPreferences preferences;

    private ELS(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every instance reads and writes the same preferences file.
     */
    public static ELS getInstance(Context context) {
        return new ELS(context);
    }

    public void saveStringData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Null when nothing is saved under the key.
     */
    public String getStringData(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Removes what loginFunction saved.
     */
    public void clearUserInfo() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : USER_INFO) {
            editor.remove(key);
        }
        editor.apply();
    }
}
