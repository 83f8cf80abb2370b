/*
 * Holds a logged-in user's session state: app, device and user ids, the session key and its
 * timeout, first-login data, game and login types, server connection parameters in the nested
 * WalleGameParams, and a list of WalleUserData. deepCopy gives new scalar fields, a new
 * WalleGameParams and a new bindDataList with the same elements. WalleGameParams can also render itself as a
 * JSONObject through toJSON. Only the nested class implements Serializable; the outer class does
 * not.
 */
package com.drataro.commonsdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalleUserInfo {

    private String appId = "";
    private String deviceUuid = "";
    private String userId = "";
    private String sessionKey = "";
    private long sessionKeyTimeout = 0L;
    private boolean firstLoginFlag = false;
    private long firstLoginTime = 0L;
    private int gameType = 0;
    /**
     * Starts at 100 while gameType starts at 0, and neither setter checks the values it receives.
     */
    private int loginType = 100;
    private WalleGameParams gameParams;
    /**
     * A raw ArrayList assigned to a typed list, so it is never null by default, but
     * setBindDataList can replace it with null.
     */
    private List<WalleUserData> bindDataList = new ArrayList();

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBindDataList(List<WalleUserData> bindDataList) {
        this.bindDataList = bindDataList;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setFirstLoginFlag(boolean firstLoginFlag) {
        this.firstLoginFlag = firstLoginFlag;
    }

    public void setFirstLoginTime(long firstLoginTime) {
        this.firstLoginTime = firstLoginTime;
    }

    public void setGameParams(WalleGameParams gameParams) {
        this.gameParams = gameParams;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setSessionKeyTimeout(long sessionKeyTimeout) {
        this.sessionKeyTimeout = sessionKeyTimeout;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Builds its text through the getters, so an unset gameParams prints "null" and the list is
     * printed through WalleUserData's own toString.
     */
    public String toString() {
        return "WalleUserInfo(appId=" + this.getAppId() + ", deviceUuid=" + this.getDeviceUuid() + ", userId=" + this.getUserId() + ", sessionKey=" + this.getSessionKey() + ", sessionKeyTimeout=" + this.getSessionKeyTimeout() + ", firstLoginFlag=" + this.isFirstLoginFlag() + ", firstLoginTime=" + this.getFirstLoginTime() + ", gameType=" + this.getGameType() + ", loginType=" + this.getLoginType() + ", gameParams=" + this.getGameParams() + ", bindDataList=" + this.getBindDataList() + ")";
    }

    public String getAppId() {
        return this.appId;
    }

    public String getDeviceUuid() {
        return this.deviceUuid;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public long getSessionKeyTimeout() {
        return this.sessionKeyTimeout;
    }

    public boolean isFirstLoginFlag() {
        return this.firstLoginFlag;
    }

    public long getFirstLoginTime() {
        return this.firstLoginTime;
    }

    public int getGameType() {
        return this.gameType;
    }

    public int getLoginType() {
        return this.loginType;
    }

    public WalleGameParams getGameParams() {
        return this.gameParams;
    }

    public List<WalleUserData> getBindDataList() {
        return this.bindDataList;
    }


    /**
     * Every scalar and String field is copied by value. gameParams is copied into a new object
     * only when present and otherwise stays null.
     */
    public WalleUserInfo deepCopy() {
        WalleUserInfo info = new WalleUserInfo();
        info.appId = this.appId;
        info.deviceUuid = this.deviceUuid;
        info.userId = this.userId;
        info.sessionKey = this.sessionKey;
        info.sessionKeyTimeout = this.sessionKeyTimeout;
        info.firstLoginFlag = this.firstLoginFlag;
        info.firstLoginTime = this.firstLoginTime;
        info.gameType = this.gameType;
        info.loginType = this.loginType;
        // The list is copied into a new list holding the same elements, so adding to or removing
        // from one instance's list does not show in the other. A null list stays null.
        info.bindDataList = this.bindDataList == null ? null : new ArrayList<WalleUserData>(this.bindDataList);
        if (this.gameParams != null) {
            info.gameParams = this.gameParams.deepCopy();
        }
        return info;
    }

    public static class WalleGameParams implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized forms compatible as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = -2343112480996372765L;
        private String host = "";
        private String port = "";
        /**
         * Defaults to 0, since no initializer is given.
         */
        private int status;

        public void setHost(String host) {
            this.host = host;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String toString() {
            return "WalleUserInfo.WalleGameParams(host=" + this.getHost() + ", port=" + this.getPort() + ", status=" + this.getStatus() + ")";
        }

        public String getHost() {
            return this.host;
        }

        public String getPort() {
            return this.port;
        }

        public int getStatus() {
            return this.status;
        }


        /**
         * Strings are immutable and status is an int, so copying the fields gives a fully
         * independent object.
         */
        public WalleGameParams deepCopy() {
            WalleGameParams wgp = new WalleGameParams();
            wgp.host = this.host;
            wgp.port = this.port;
            wgp.status = this.status;
            return wgp;
        }

        /**
         * A fresh instance yields {"host":"","port":"","status":0}. A null host or port leaves
         * that key out, because put with a null value stores nothing.
         */
        public JSONObject toJSON() {
            JSONObject jo = null;
            try {
                jo = new JSONObject();
                jo.put("host", this.host);
                jo.put("port", this.port);
                jo.put("status", this.status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returns null only when a put throws JSONException, and the exception is printed
            // rather than passed to the caller.
            return jo;
        }
    }
}
