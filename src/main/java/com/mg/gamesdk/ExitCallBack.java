package com.mg.gamesdk;

public interface ExitCallBack {
    /** 游戏退出回调 */
    void onExit();
}
