package com.mg.gamesdk.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mg.gamesdk.MGGameSDK;

/**
 * Toast工具，总在主线程弹出
 */
public class ToastUtils {

    /**
     * Toast needs a Looper thread, so calls from other threads are re-posted to the main looper
     * and run after the current main task.
     */
    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(MGGameSDK.getInstance().reference.get().getApplicationContext(), msg,
                    Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(msg);
                }
            });
        }
    }
}
