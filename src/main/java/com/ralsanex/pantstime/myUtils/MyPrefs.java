/*
 * Reads and writes single values in one SharedPreferences file, opening it on every call. Each
 * save builds its own editor and commits synchronously before returning.
 */
package com.ralsanex.pantstime.myUtils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefs {
    public static final String PREFS_NAME = "PantsTimePrefs";

    private static SharedPreferences getPrefs(Context context){
        // Mode 0 is MODE_PRIVATE, so only this app can read the file. Every method here uses the
        // same file name, so all of them share one store.
        return context.getSharedPreferences(PREFS_NAME, 0);
    }

    private static void savePrefsString(Context context, String name, String value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(name, value);
        editor.commit();
    }

    public static void savePrefsInt(Context context, String name, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public static void savePrefsBoolean(Context context, String name, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    /**
     * Returns defaultValue when the key has never been saved, which is how the MyConfig defaults
     * take effect.
     */
    public static boolean getPrefsBoolean(Context context, String name, boolean defaultValue){
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(name, defaultValue);
    }

    public static int getPrefsInt(Context context, String name, int defaultValue){
        SharedPreferences prefs = getPrefs(context);
        return prefs.getInt(name, defaultValue);
    }


}
