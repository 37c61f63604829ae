/*
 * Static helpers over one private preferences file that holds a premium flag, a count of sounds
 * used and a first-install flag.
 */
package com.dratafen.instant;

import android.content.Context;

public class SharedPrefs {

    private static final String PREM_NAME = "prefs";
    private static final String PREMIUM_PREF = "premium";
    private static final String SOUNDS_USED_PREF = "sounds_used";
    private static final String FIRST_INSTALL = "first_install";

    public static void setPremium(Context context, boolean premium) {
        // commit writes synchronously and returns only after the write, unlike the apply used for
        // the first-install flag.
        context.getSharedPreferences(PREM_NAME, Context.MODE_PRIVATE).edit().putBoolean(PREMIUM_PREF, premium).commit();
    }

    public static boolean isPremium(Context context) {
        return context.getSharedPreferences(PREM_NAME, Context.MODE_PRIVATE).getBoolean(PREMIUM_PREF, false);
    }

    public static void addSoundUsed(Context context) {
        // Reads the current count, which is 0 when unset, and stores it plus one, so the first
        // call stores 1.
        context.getSharedPreferences(PREM_NAME, Context.MODE_PRIVATE).edit().putInt(SOUNDS_USED_PREF, getSoundsUsed(context) + 1).commit();
    }

    public static int getSoundsUsed(Context context) {
        return context.getSharedPreferences(PREM_NAME, Context.MODE_PRIVATE).getInt(SOUNDS_USED_PREF, 0);
    }

    public static void setFirstInstall(Context context, boolean isFirstInstall) {
        context.getSharedPreferences(PREM_NAME, Context.MODE_PRIVATE).edit().putBoolean(FIRST_INSTALL, isFirstInstall).apply();
    }

    public static boolean isFirstInstall(Context context) {
        // Defaults to true, so a fresh install reports a first install until the flag is set to
        // false.
        return context.getSharedPreferences(PREM_NAME, Context.MODE_PRIVATE).getBoolean(FIRST_INSTALL, true);
    }
}
