package com.mg.gamesdk.bean;

/**
 * @Description 用户信息
 *
 */
public class UserBean {
    /**
     * 用户id
     */
    public String uid;
    /**
     * 用户token
     */
    public String sdkToken;
    /**
     * 是否手机绑定
     */
    public boolean phone;
    /**
     * 是否实名认证
     */
    public boolean auth;
    /**
     * 登录返回的code
     */
    public String code;
}
