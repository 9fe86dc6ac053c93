package com.mg.gamesdk.util;

import android.util.Log;

import com.mg.gamesdk.config.Constant;

/**
 * 日志工具，仅调试模式输出
 */
public class LogUtils {

    private static final String TAG = "MGGameSDK";

    public static void e(String msg) {
        if (Constant.IS_DEBUG) {
            Log.e(TAG, msg);
        }
    }
}
