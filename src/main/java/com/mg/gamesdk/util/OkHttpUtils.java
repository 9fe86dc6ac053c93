package com.mg.gamesdk.util;

import android.os.Handler;
import android.os.Looper;

import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.ui.dialog.ProgressDialog;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求工具，结果回调在主线程
 */
public class OkHttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpUtils instance;

    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 表单post请求
     */
    public void post(String url, Map<String, String> params, NetCallback callback) {
        post(url, params, null, callback);
    }

    /**
     * 表单post请求，请求期间显示加载框（dialog可为null）
     */
    public void post(String url, Map<String, String> params, ProgressDialog dialog, NetCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        execute(request, dialog, callback);
    }

    /**
     * get请求，params作为查询参数追加到url后（params、dialog可为null）
     */
    public void get(String url, Map<String, String> params, ProgressDialog dialog, NetCallback callback) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        execute(request, dialog, callback);
    }

    /**
     * json格式post请求
     */
    public void postJson(String url, String json, NetCallback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        execute(request, null, callback);
    }

    private void execute(Request request, final ProgressDialog dialog, final NetCallback callback) {
        if (dialog != null) {
            dialog.show();
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onError(dialog, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (Exception e) {
                    onError(dialog, callback, e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ResponseBean bean = CommonUtils.parseResponseResult(body);
                        if (bean.isSuc) {
                            callback.onSuccess(bean);
                        } else {
                            callback.onFail(bean.code, bean.msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * 请求失败，回到主线程关闭加载框并回调onError
     */
    private void onError(final ProgressDialog dialog, final NetCallback callback, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                callback.onError(e);
            }
        });
    }
}
