/*
 * Plain holder of game, channel and device values. TTManager.upload reads most of them from
 * MGGameSDK's instance and sends channelName under the package_name key.
 */
package com.mg.gamesdk.bean;

/**
 * @Description 游戏基本信息
 *
 */
public class GameParams {
    /**
     * 游戏ID
     */
    public String gameId;
    /**
     * 密钥
     */
    public String key;
    /**
     * 渠道号
     */
    public String channelId;
    /**
     * 渠道名称
     */
    public String channelName;
    /**
     * sdk版本
     */
    public String sdkVersion;
    /**
     * 包版本
     */
    public String packageVersion;
    /**
     * 设备IMEI
     */
    public String deviceImei;
    /**
     * 设备名称
     */
    public String deviceName;
    /**
     * 设备系统版本
     */
    public String deviceVersion;
    /**
     * 设备类型；2表示安卓
     */
    public String deviceType = "2";
    /**
     * 设备UUID
     */
    public String uuid;

    /**
     * 当前时间
     */
    public String time;

    public String extra;

    /**
     * Defaults to empty so the oaid key is still sent when no value was set.
     */
    public String oaid = "";
}
