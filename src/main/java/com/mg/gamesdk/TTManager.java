/*
 * Reports ad-attribution events through two channels: the AppLog library and the SDK's own UPLOAD
 * endpoint. init reads the app ID and channel from manifest metadata and starts AppLog only while
 * isOpenTTSDK is true, then posts a type 0 record. reportAppRegister and reportAppPay send AppLog
 * game events and post type 1 and type 2 records, without checking isOpenTTSDK. upload builds
 * every record from the gameParams and userBean that MGGameSDK holds.
 */
package com.mg.gamesdk;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.gamesdk.util.DeviceUtils;
import com.mg.gamesdk.util.LogUtils;
import com.mg.gamesdk.util.NetworkUtils;
import com.mg.gamesdk.util.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 穿山甲数据上报
 */
public class TTManager {
    private static TTManager instance;
    /**
     * Read once by init and again on each onResume and onPause call, so it must be set before init
     * to keep AppLog off.
     */
    public boolean isOpenTTSDK = true;

    /**
     * The unlocked check skips synchronization once the instance exists; the second check stops a
     * thread that waited on the lock from creating another instance.
     */
    public static TTManager getInstance() {
        if (instance == null) {
            synchronized (TTManager.class) {
                if (instance == null) {
                    instance = new TTManager();
                }
            }
        }

        return instance;
    }


    public void init(Context context) {
        Log.d("bytedance", CommonUtils.getMetaData("MG_TT_APP_ID"));
        Log.d("bytedance", CommonUtils.getMetaData("MG_TT_APP_CHANNEL"));
        LogUtils.e("isOpenTTSDK======" + isOpenTTSDK);
        if (isOpenTTSDK) {
            Log.d("bytedance init：", CommonUtils.getMetaData("MG_TT_APP_ID"));
            // These metadata keys are the same strings as Constant.MG_TT_APP_ID and
            // MG_TT_APP_CHANNEL, written out here rather than referenced.
            InitConfig config = new InitConfig(CommonUtils.getMetaData("MG_TT_APP_ID"),
                    CommonUtils.getMetaData("MG_TT_APP_CHANNEL"));
            config.setUriConfig(0);
            // Sends the library's messages through LogUtils.e with a tt= prefix; the Throwable is
            // dropped.
            config.setLogger(new ILogger() {
                @Override
                public void log(String msg, Throwable e) {
                    LogUtils.e("tt=" + msg);
                }
            });
            config.setEnablePlay(true);
            //开启A/B测试
            config.setAbEnable(true);
            config.setAutoStart(true);
            AppLog.init(context, config);
            // Sent only when AppLog was set up. Money 0 goes out as an empty string, because
            // upload fills money for type 2 alone.
            upload(0, 0);
        }
    }

    /**
     * Always true, so the guards in both report methods always pass.
     */
    public boolean isCallBack() {
        return true;
    }

    /**
     * 注册上报
     */
    public void reportAppRegister() {
        try {
            if (isCallBack()) {
                GameReportHelper.onEventRegister("register", true);
                upload(1, 0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 付费上报
     *
     * @param money 付费金额
     */
    public void reportAppPay(int money) {
        try {
            if (isCallBack()) {
                // The literal default strings, a count of 1 and the yuan sign are the same on
                // every call; only money varies.
                GameReportHelper.onEventPurchase("default", "default", "default", 1, "default", "¥", true, money);
                upload(2, money);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void debug() {
        // Runs only when adTest is 1. It sends a register report, then a pay report of 6, and
        // Thread.sleep blocks the calling thread for one second between them.
        if (MGGameSDK.getInstance().adTest == 1) {
            reportAppRegister();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            reportAppPay(6);
        }
    }


    /**
     * Every value is put as a string, so type 2 becomes "2". A JSONException stops the filling,
     * but the fields added so far are still posted. Success is only logged, and errors and
     * failures are ignored, so no record is retried.
     */
    public void upload(final int type, int money) {
        JSONObject json = new JSONObject();
        try {
            json.put("event_type", String.valueOf(type));
            json.put("device_id", MGGameSDK.getInstance().gameParams.deviceImei);
            json.put("oaid", MGGameSDK.getInstance().gameParams.oaid);
            json.put("mac", NetworkUtils.getWifiMac());
            json.put("android_id", DeviceUtils.getAndroidID());
            json.put("device_name", MGGameSDK.getInstance().gameParams.deviceName);
            json.put("device_version", MGGameSDK.getInstance().gameParams.deviceVersion);
            json.put("package_name", MGGameSDK.getInstance().gameParams.channelName);
            json.put("package_version", MGGameSDK.getInstance().gameParams.packageVersion);
            json.put("sdk_version", MGGameSDK.getInstance().gameParams.sdkVersion);
            json.put("game_id", MGGameSDK.getInstance().gameParams.gameId);
            // Empty when MGGameSDK holds no userBean.
            json.put("uid", MGGameSDK.getInstance().userBean == null ? "" : MGGameSDK.getInstance().userBean.uid);
            json.put("money", 2 == type ? String.valueOf(money) : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance().postJson(Api.UPLOAD, json.toString(), new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                LogUtils.e("upload: " + type);
            }

            @Override
            public void onError(Exception error) {

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    public void onResume() {
        try {
            if (isOpenTTSDK) {
                // Any exception, from AppLog or from reaching the reference, is printed here and
                // does not reach the caller's lifecycle method.
                AppLog.onResume(MGGameSDK.getInstance().reference.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        try {
            if (isOpenTTSDK) {
                AppLog.onPause(MGGameSDK.getInstance().reference.get());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
