package com.mg.gamesdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具；每次通过当前Application取得，不依赖SDK初始化
 */
public class SPUtils {

    private static final String SP_NAME = "mg_game_sdk";
    private static SPUtils instance;

    public static SPUtils getInstance() {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils();
                }
            }
        }
        return instance;
    }

    private SharedPreferences getSp() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getString(String key) {
        return getSp().getString(key, "");
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public long getLong(String key) {
        return getSp().getLong(key, 0);
    }

    public void put(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public void put(String key, long value) {
        getSp().edit().putLong(key, value).apply();
    }
}
