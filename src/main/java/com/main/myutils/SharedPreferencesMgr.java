/*
 * Wraps one app-wide SharedPreferences file behind a singleton, with typed save and get helpers
 * that all use the static sp.
 */
package com.main.myutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every getter and setter goes through the static sp, which init assigns; MainActivity calls init
 * once at start.
 */
public class SharedPreferencesMgr {
    /**
     * Eager singleton; the fields are static, so every caller sees the file chosen by the latest
     * init.
     */
    private static final SharedPreferencesMgr instance = new SharedPreferencesMgr();

    private SharedPreferencesMgr(Context context, String name) {

    }

    private SharedPreferencesMgr() {

    }
    private static SharedPreferences sp;
    private static String name;

    /**
     * Calling init again with another name switches every later read and write to that file.
     */
    public void init(Context context, String name) {
        SharedPreferencesMgr.name = name;
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    public SharedPreferences getSp() {
        return sp;
    }

    public SharedPreferences.Editor getEditor(String key) {
        return getSp().edit();
    }

    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor(key);
        editor.putInt(key, value);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }
    public void saveBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = getEditor(key);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void saveString(String key, String value) {
        SharedPreferences.Editor editor = getEditor(key);
        editor.putString(key, value);
        editor.commit();
    }

    public static SharedPreferencesMgr getInstance() {
        return instance;
    }
    /**
     * Absent keys read as 0 here and as "" in getString.
     */
    public Integer getInt(String key) {
        return getSp().getInt(key, 0);
    }
    public String getString(String key) {
        return getSp().getString(key, "");
    }

    public Integer getInt(String key,int value) {
        return getSp().getInt(key,value);
    }
    /**
     * The default is unboxed, so it must not be null.
     */
    public Boolean getBool(String key,Boolean value) {
        return getSp().getBoolean(key,value);
    }
}
