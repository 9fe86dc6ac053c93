/*
 * Reply of a network request, handed to NetCallback.onSuccess; TTManager.upload reads none of its
 * fields.
 */
package com.mg.gamesdk.bean;

import org.json.JSONObject;

/**
 * @Description 网络请求返回数据封装
 *
 */
public class ResponseBean {
    /**
     * 是否从注册接口返回
     */
    public boolean isRegister;
    /**
     * 成功
     */
    public boolean isSuc;
    /**
     * 返回的code码
     */
    public int code;
    /**
     * 返回的业务数据
     */
    public String data;
    public String msg;
    public JSONObject jsonObj;
}
