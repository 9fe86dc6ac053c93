package com.mg.gamesdk.bean;

/**
 * @Description 支付信息
 *
 */
public class PayParams {
    /**
     * Order details as sent to the payment server.
     */
    public String appStoreId;
    //金额
    public String totalFee;
    public String version;
    //用户id
    public String uId;
    //区服id
    public String serverId;
    //商户订单号
    public String cpOrderNum;
    //回调地址
    public String callbackUrl;
    //透传参数
    public String ext;
    //角色ID
    public String roleId;
    //角色等级
    public String roleLevel;
    //区服名称
    public String serverName;
    //角色名
    public String roleName;
}
