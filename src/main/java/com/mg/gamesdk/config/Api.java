/*
 * Builds each endpoint URL by appending a path or query to one of two base domains. The static
 * block must come before the constants, because static initializers run in source order and these
 * constants are computed at class load, not inlined. Moved below them, every URL would begin with
 * "null".
 */
package com.mg.gamesdk.config;

/**
 * @Description 接口
 *
 */
public class Api {
    private static String USER_DOMAIN;
    private static String PAY_DOMAIN;

    static {
        if (Constant.IS_DEBUG_URL) {
            USER_DOMAIN = "https://api.sdk-host.example/";
            PAY_DOMAIN = "https://pay.sdk-host.example/";
        } else {
            USER_DOMAIN = "https://api.sdk-host.example/";
            PAY_DOMAIN = "https://pay.sdk-host.example/";
        }
        // 运行时可用系统属性 mg.user.domain / mg.pay.domain 指向其他主机
        USER_DOMAIN = System.getProperty("mg.user.domain", USER_DOMAIN);
        PAY_DOMAIN = System.getProperty("mg.pay.domain", PAY_DOMAIN);
    }

    //壳接口
    public static final String KJZF = PAY_DOMAIN + "?ct=kjFu&ac=makeOrder";
    public static final String APLST = USER_DOMAIN + "?ct=user&ac=aplst";

    public static final String INIT_SDK = USER_DOMAIN + "construct/init";//初始化
    public static final String GET_IMAGE = USER_DOMAIN + "construct/image";//获取图片验证码

    public static final String REGISTER_PASSWORD = USER_DOMAIN + "user/init"; //密码注册
    public static final String DATA_ACTIVE = USER_DOMAIN + "user/active"; //激活


    /**
     * 注册
     */
    public static final String REGISTER = USER_DOMAIN + "user/reg";

    /**
     * 手机登录验证码
     */
    public static final String PHONE_LOGINCODE = USER_DOMAIN + "user/verity";

    public static final String LOGIN = USER_DOMAIN + "user/login"; //密码登录

    public static final String FIND_PASSWORD = USER_DOMAIN + "user/resetPwd"; //密码找回
    public static final String ENTER_DATA = USER_DOMAIN + "user/role"; //数据接入
    /**
     * Ends with a question mark, so callers append the query string directly.
     */
    public static final String PAY = PAY_DOMAIN + "order/?";
    public static final String DETECT = USER_DOMAIN + "user/detect";
    public static final String ANNOUNCEMENT = USER_DOMAIN + "construct/announcement"; //公告

    public static final String BIND_PHONE_CODE = USER_DOMAIN + "safe/verity"; //获取绑定手机号验证码
    public static final String BIND_PHONE = USER_DOMAIN + "safe/bind"; //绑定手机号
    public static final String CHANGE_PASSWORD = USER_DOMAIN + "safe/modifyPwd"; //修改密码

    public static final String BIND_ID = USER_DOMAIN + "safe/realAuth"; //实名认证
    public static final String LOGOUT = USER_DOMAIN + "safe/quit";//注销
    public static final String VERIFY_BIND_ID = USER_DOMAIN + "safe/isRealAuth";//是否实名认证
    public static final String IS_BIND_PHONE = USER_DOMAIN + "safe/isBind"; //是否绑定手机号
    public static final String GET_QQ = USER_DOMAIN + "safe/qqGroup";

    /**
     * Ends with game_id=, so the caller appends the game ID; CHECK_PAY_STATE works the same way
     * with cp_order_num=.
     */
    public static final String AGREEMENT_URL = USER_DOMAIN + "?ct=jump&ac=agreement&game_id=";

    public static final String FCMIFOPEN = USER_DOMAIN + "user/fcmIfOpen";

    /**
     * The URL TTManager.upload posts every event record to.
     */
    public static final String UPLOAD = USER_DOMAIN + "adFeedback/upload";//数据回传
    public static final String CHECK_PAY_STATE = PAY_DOMAIN + "order/adPayResultAction/?cp_order_num=";

}
