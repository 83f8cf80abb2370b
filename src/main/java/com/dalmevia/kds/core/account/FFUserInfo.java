/*
 * Holds the logged-in user's client id, user id, session key, creation time, social bindings and
 * game server parameters in a shared instance, and turns them into a debug string or a JSONObject.
 * Every constructor call replaces the shared instance, so getInstance returns the most recently
 * constructed object and creates one lazily only when none exists. Login type and the adult flag
 * are static fields, so they are shared by all instances and keep their values when the instance
 * is replaced. Bindings are keyed by FFType codes, and toJSON reads back only a fixed subset of
 * them.
 */
package com.dalmevia.kds.core.account;

import com.dalmevia.kds.core.social.FFSocialUser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FFUserInfo implements Serializable {
    private static final long serialVersionUID = 7383228818397025274L;
    private static volatile FFUserInfo ffUserInfo = null;
    /**
     * Static and written only by the static setLoginType, yet read through the instance getter
     * getLoginType, which returns the same value from any instance.
     */
    private static volatile int mLoginType = 0;
    /**
     * Static although it is set through an instance method, so calling setIsAdult on any instance
     * changes the value for all of them.
     */
    private static String isAdult = "";
    private String clientId = "";
    private String userId = "";
    private String sessionKey = "";
    private boolean isNew = false;
    private long userIdCreateTs = 0;
    /**
     * Keys are FFType codes and a later setBindInfo for the same code replaces the earlier value.
     * toJSON exports only codes 10, 15, 13, 12 and 102.
     */
    private final Map<Integer, FFSocialUser> bindInfos = new HashMap<>();
    private FFGameParams gameParams;

    private String openId = "";
    private String unionId = "";

    public static void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    public static FFUserInfo getInstance() {
        if (ffUserInfo == null) {
            ffUserInfo = new FFUserInfo();
        }
        return ffUserInfo;
    }

    /**
     * Registers each new object as the shared instance returned by getInstance.
     */
    public FFUserInfo() {
        ffUserInfo = this;
    }

    /**
     * Returns null when no binding exists for the code, for example a code the user never linked.
     */
    public FFSocialUser getBindInfo(int type) {
        if (bindInfos.containsKey(type)) {
            return bindInfos.get(type);
        }
        return null;
    }

    public void setBindInfo(int type, FFSocialUser model) {
        bindInfos.put(type, model);
    }

    // region "Getters and setters:"
    public int getLoginType() {
        return mLoginType;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public long getUserIdCreateTs() {
        return userIdCreateTs;
    }

    public void setUserIdCreateTs(long userIdCreateTs) {
        this.userIdCreateTs = userIdCreateTs;
    }

    public FFGameParams getGameParams() {
        return gameParams;
    }

    public void setGameParams(FFGameParams gameParams) {
        this.gameParams = gameParams;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getIsAdult() {
        return isAdult;
    }

    public void setIsAdult(String isAdult) {
        FFUserInfo.isAdult = isAdult;
    }
    // endregion

    @Override
    public String toString() {
        // userId is printed under the label "fpid" to match the key used in toJSON.
        return "FFUserInfo{" +
                "clientId='" + clientId + '\'' +
                ", fpid='" + userId + '\'' +
                ", sessionKey='" + sessionKey + '\'' +
                ", isNew=" + isNew +
                ", userIdCreateTs=" + userIdCreateTs +
                ", bindInfos=" + bindInfos +
                ", gameParams=" + gameParams +
                '}';
    }

    /**
     * A binding or game params object that is absent is written as the string "{}" rather than an
     * empty JSONObject, so readers must handle either a string or an object under these keys. Any
     * error is swallowed, and the result can then be a partly filled object.
     */
    public JSONObject toJSON() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("clientId", clientId);
            object.put("fpid", userId);
            object.put("sessionKey", sessionKey);
            object.put("isNew", isNew);
            object.put("userIdCreateTs", userIdCreateTs);

            // The codes match FFType.TYPE_FACEBOOK, TYPE_TWITTER, TYPE_GOOGLE, TYPE_VK and
            // TYPE_EMAIL in that order. Other bindings, such as WeChat (11), are left out of the
            // JSON.
            FFSocialUser facebookSocialData = bindInfos.get(10);
            if (facebookSocialData != null) {
                object.put("facebookSocialData", facebookSocialData.toJSON());
            } else {
                object.put("facebookSocialData", "{}");
            }

            FFSocialUser twitterSocialData = bindInfos.get(15);
            if (twitterSocialData != null) {
                object.put("twitterSocialData", twitterSocialData.toJSON());
            } else {
                object.put("twitterSocialData", "{}");
            }

            FFSocialUser googleSocialData = bindInfos.get(13);
            if (googleSocialData != null) {
                object.put("googleSocialData", googleSocialData.toJSON());
            } else {
                object.put("googleSocialData", "{}");
            }

            FFSocialUser vkSocialData = bindInfos.get(12);
            if (vkSocialData != null) {
                object.put("vkSocialData", vkSocialData.toJSON());
            } else {
                object.put("vkSocialData", "{}");
            }

            FFSocialUser emailSocialData = bindInfos.get(102);
            if (emailSocialData != null) {
                object.put("emailSocialData", emailSocialData.toJSON());
            } else {
                object.put("emailSocialData", "{}");
            }

            if (gameParams != null) {
                object.put("gameParams", gameParams.toJSON());
            } else {
                object.put("gameParams", "{}");
            }
        } catch (Throwable ignored) {}
        return object;
    }

    /**
     * Game server parameters in which host and port are strings defaulting to "" and status is an
     * int defaulting to 0.
     */
    public static class FFGameParams implements Serializable {
        private static final long serialVersionUID = -2343112480996372765L;

        public String host = "";
        public String port = "";
        public int status;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "FFGameParams{" +
                    "host='" + host + '\'' +
                    ", port='" + port + '\'' +
                    ", status=" + status +
                    '}';
        }

        /**
         * Uses the same pattern as the outer toJSON: errors are swallowed and whatever has been
         * filled so far is returned.
         */
        public JSONObject toJSON() {
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("host", host);
                object.put("port", port);
                object.put("status", status);
            } catch (Throwable ignored) {}
            return object;
        }
    }

}
