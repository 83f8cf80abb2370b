/*
 * Holds user information as a raw JSON string, turning null or empty input into an empty string so
 * the getter never returns null.
 */
package com.drataro.commonsdk.zwcnpros.models;

import android.text.TextUtils;

public class UserAccountInfo {

    /**
     * volatile, so a value written on one thread is seen by readers on other threads.
     */
    private volatile String rawJsonUserInfo;

    public UserAccountInfo() {
        setRawJsonUserInfo("");
    }

    public UserAccountInfo(String rawJsonUserInfo) {
        setRawJsonUserInfo(rawJsonUserInfo);
    }

    public void setRawJsonUserInfo(String rawJsonUserInfo) {
        if (rawJsonUserInfo == null || TextUtils.isEmpty(rawJsonUserInfo)) {
            this.rawJsonUserInfo = "";
        } else {
            this.rawJsonUserInfo = rawJsonUserInfo;
        }

    }

    public String getRawJsonUserInfo() {
        return rawJsonUserInfo;
    }

}
