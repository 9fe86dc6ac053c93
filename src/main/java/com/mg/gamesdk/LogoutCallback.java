package com.mg.gamesdk;

public interface LogoutCallback {
    /** 注销登录回调 */
    void onLogout();
}
