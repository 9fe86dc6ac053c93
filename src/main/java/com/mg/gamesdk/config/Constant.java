/*
 * Shared flags, storage keys and manifest metadata keys. Most are constants, but the two debug
 * flags are mutable statics.
 */
package com.mg.gamesdk.config;

/**
 * @Description 常量
 *
 */
public class Constant {
    public static boolean IS_DEBUG = false;
    /**
     * Read only by Api's static block, once, so changing it after Api has loaded leaves every URL
     * as it was.
     */
    public static boolean IS_DEBUG_URL = false;
    /**
     * Same string that TTManager passes to AppLog as the register method.
     */
    public static final String REGISTER_METHOD = "register";
    public static final String ACTIVATE = "activate";
    public static final String ACCOUNTINFO = "accountInfo";
    public static final String PERMISSION_TIME = "permissionTime";
    public static final String PRIVACY_OK = "privacyOk";
    public static final String SPUUID = "spuuid";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    //穿山甲渠道号
    public static final String TTCHENNELID = "4";
    /**
     *  接口返回成功码
     */
    public static final int SUCCESS = 1;
    /**
     * 穿山甲应用名称
     */
    public static final String MG_TT_APP_NAME = "MG_TT_APP_NAME";

    // 从宿主AndroidManifest.xml读取的key值，以 MG_ 开头
    public static final String MG_SDK_VERSION = "MG_SDK_VERSION";
    public static final String MG_GAME_ID = "MG_GAME_ID";
    public static final String MG_GAME_KEY = "MG_GAME_KEY";
    public static final String MG_JUMP_MAIN = "MG_JUMP_MAIN";
    public static final String MG_REQUEST_PERMISSION = "MG_REQUEST_PERMISSION";
    public static final String MG_CHANNEL_ID = "MG_CHANNEL_ID";
    public static final String MG_PACKAGE_NAME = "MG_PACKAGE_NAME";
    public static final String MG_PACKAGE_VERSION = "MG_PACKAGE_VERSION";


    //穿山甲
    public static final String MG_TT_APP_ID = "MG_TT_APP_ID";
    /**
     * This key and MG_TT_APP_ID are the strings TTManager.init passes to CommonUtils.getMetaData
     * for the AppLog channel and app ID.
     */
    public static final String MG_TT_APP_CHANNEL = "MG_TT_APP_CHANNEL";

}
