package com.mg.gamesdk;

import com.mg.gamesdk.bean.ResponseBean;

/**
 * 网络请求回调，均在主线程回调
 */
public interface NetCallback {
    /** 请求成功且业务成功 */
    void onSuccess(ResponseBean bean);

    /** 请求成功但业务失败 */
    void onFail(int code, String msg);

    /** 请求失败（网络异常等） */
    void onError(Exception e);
}
