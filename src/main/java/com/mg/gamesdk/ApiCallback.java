package com.mg.gamesdk;

/**
 * 登录/注册结果回调，交给游戏方
 */
public interface ApiCallback {
    /** 登录/注册成功，data为服务端返回的用户数据 */
    void onSuccess(String data);
}
