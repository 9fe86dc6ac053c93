package com.mg.gamesdk.util;

import android.os.Handler;
import android.os.Looper;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;

import java.util.HashMap;
import java.util.Map;

/**
 * 防沉迷心跳：登录后每隔dt秒上报一次，并处理返回的操作码
 */
public class TimerUtils {

    private static TimerUtils instance;

    private Handler handler;
    private Runnable runnable;
    private boolean isRunning;

    public static TimerUtils getInstance() {
        if (instance == null) {
            synchronized (TimerUtils.class) {
                if (instance == null) {
                    instance = new TimerUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 开始心跳；已在运行时不重复开始，dt<=0时不开始
     */
    public void start() {
        if (isRunning) {
            return;
        }
        final long delay = MGGameSDK.getInstance().dt * 1000L;
        if (delay <= 0) {
            return;
        }
        isRunning = true;
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                detect();
                handler.postDelayed(this, delay);
            }
        };
        handler.postDelayed(runnable, delay);
    }

    /**
     * 停止心跳
     */
    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        isRunning = false;
    }

    /**
     * 上报一次心跳，成功后交给CommonUtils.disposeOpt处理
     */
    private void detect() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", MGGameSDK.getInstance().userBean.uid);
        params.put("token", MGGameSDK.getInstance().userBean.sdkToken);
        OkHttpUtils.getInstance().post(Api.DETECT, params, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {
                CommonUtils.disposeOpt(bean.jsonObj.optInt("opt"), bean.msg);
            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }
}
