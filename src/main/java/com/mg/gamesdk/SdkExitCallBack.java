package com.mg.gamesdk;

/**
 * Set on SdkExitDialog through MGGameSDK.sdkExit.
 */
public interface SdkExitCallBack {
    /** 退出游戏返回数据 */
    void onSdkExit(int code, String msg);
}
