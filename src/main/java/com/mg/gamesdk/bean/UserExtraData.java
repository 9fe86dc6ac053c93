package com.mg.gamesdk.bean;

/**
 * @Description 用户角色信息
 *
 */
public class UserExtraData {

    /**
     * 游戏服务器的服务器ID
     */
    public String serverId;
    /**
     * 游戏服务器的服务器名称
     */
    public String serverName;
    /**
     * 用户角色等级
     */
    public String roleLevel;
    /**
     * 用户角色ID
     */
    public String roleId;
    /**
     * 用户角色名称
     */
    public String roleName;
    /**
     * 更新时间
     */
    public String updateTime;

    /**
     * 用户ID
     */
    public String uId;
}
