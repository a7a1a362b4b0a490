/*
 * Wraps one private SharedPreferences file so callers can read, write, test and wipe boolean, int
 * and string values by key. Every method reopens the same file by name from the stored Context, so
 * instances built from different Contexts share the same data. Each setter commits its single
 * value before returning.
 */
package com.lanvedor.video.status.downloader.support;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    Context context;
    /**
     * Name of the preferences file that every method opens; changing it makes values saved earlier
     * invisible.
     */
    String PreferencesName = "Chutkule";


    public SessionManager(Context context) {
        this.context = context;
    }

    /**
     * Removes every key in the file and commits synchronously, so a following get returns its
     * default.
     */
    public void clear() {
        context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Returns the default when the key is absent. A null default is unboxed by getBoolean and
     * throws NullPointerException, and a key holding another type throws ClassCastException.
     */
    public Boolean getBooleanPreferences(String key, Boolean tempdefault) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, tempdefault);
    }

    public int getIntPreferences(String key, int tempdefault) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        return preferences.getInt(key, tempdefault);
    }

    public String getStringPreferences(String key, String tempdefault) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        return preferences.getString(key, tempdefault);
    }

    public boolean has(String key) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        return preferences.contains(key) ? true : false;
    }

    /**
     * Each setter opens its own editor and commits synchronously on the calling thread, discarding
     * the success flag that commit returns.
     */
    public void setBooleanPreferences(String key, Boolean tempdefault) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, tempdefault);
        editor.commit();
    }

    public void setIntPreferences(String key, int tempdefault) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, tempdefault);
        editor.commit();
    }

    public void setStringPreferences(String key, String tempdefault) {
        SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, tempdefault);
        editor.commit();
    }
}
