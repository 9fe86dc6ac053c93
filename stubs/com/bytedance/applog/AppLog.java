// Plain stand-in for the ad-attribution SDK: sends nothing, and hands one line per call to the
// ILogger of the InitConfig it was started with.
package com.bytedance.applog;

import android.content.Context;

public class AppLog {

    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    static void log(String msg) {
        if (config != null && config.logger != null) {
            config.logger.log(msg, null);
        }
    }
}
