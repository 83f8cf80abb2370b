/*
 * Holds the user, server, role and channel details for a real-name report in a serializable bean
 * whose fields map to JSON keys through Gson's SerializedName. Callers fill it with the setters
 * and read it back with the getters, and toString lists every field through those getters. The
 * nested Platform enum selects the platform id.
 */
package com.drataro.core.account;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChannelRealNameBean implements Serializable {
    /**
     * The serial version is fixed, so serialized instances stay readable while the field set stays
     * the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 游戏用户id
     */
    @SerializedName("userId")
    private String userId;
    /**
     * 区服id
     */
    @SerializedName("serverId")
    private String serverId;
    /**
     * 区服名称
     */
    @SerializedName("serverName")
    private String serverName;
    /**
     * 游戏内角色id
     */
    @SerializedName("roleId")
    private String roleId;
    /**
     * 游戏内角色名称
     */
    @SerializedName("roleName")
    private String roleName;
    /**
     * 登录方式数值
     */
    @SerializedName("loginTypeNumber")
    private int loginTypeNumber;
    /**
     * 渠道参数
     */
    @SerializedName("clientId")
    private String clientId;
    /**
     * 是否透传
     */
    @SerializedName("passFlag")
    private boolean passFlag;
    /**
     * 平台 ID
     */
    @SerializedName("platformId")
    private Platform platformId;
    /**
     * 上报 URL
     */
    @SerializedName("targetUrl")
    private String targetUrl;

    /**
     * Every setter stores its value as given, without checks, so null strings are kept.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setLoginTypeNumber(int loginTypeNumber) {
        this.loginTypeNumber = loginTypeNumber;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setPassFlag(boolean passFlag) {
        this.passFlag = passFlag;
    }

    public void setPlatformId(Platform platformId) {
        this.platformId = platformId;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    @Override
    public String toString() {
        // A null string field prints as "null", and platformId prints as its constant name.
        return "ChannelRealNameBean(" +
                "userId=" + getUserId() +
                ", serverId=" + getServerId() +
                ", serverName=" + getServerName() +
                ", roleId=" + getRoleId() +
                ", roleName=" + getRoleName() +
                ", loginTypeNumber=" + getLoginTypeNumber() +
                ", clientId=" + getClientId() +
                ", passFlag=" + isPassFlag() +
                ", platformId=" + getPlatformId() +
                ", targetUrl=" + getTargetUrl() +
                ")";
    }

    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getLoginTypeNumber() {
        return loginTypeNumber;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isPassFlag() {
        return passFlag;
    }

    public Platform getPlatformId() {
        return platformId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * None of these constants carries a SerializedName, so Gson writes platformId by constant
     * name, as "FUNTAP" or "VTC", and not as its number.
     */
    public enum Platform {
        FUNTAP(1, "funtap"),
        VTC(2, "vtc");

        private int type;
        private String desc;

        /**
         * The number goes into type and the label into desc, so FUNTAP pairs 1 with "funtap" and
         * VTC pairs 2 with "vtc".
         */
        Platform(int key, String desc) {
            this.type = key;
            this.desc = desc;
        }
    }
}
