/*
 * Holds one update description: target version code and name, download URL, whether the update is
 * forced, and whether the browser must be used. createUpdateInfoFromUpdateJson fills it from a
 * JSON object, and UpdateApkManager reads the URL, version code and flags to choose and run a
 * download route.
 */
package com.drataro.core.download;

import android.text.TextUtils;

import org.json.JSONObject;

public class UpdateInfo {
    private int updateType = 0; //default
    /**
     * Updates are forced unless the JSON says otherwise, and a forced update makes the manager
     * show its blocking progress dialog.
     */
    private boolean updateForce = true; //default
    private String downloadUrl = "";
    private long versionCode = 0;
    private String versionName = "0";
    private boolean usingBrowser = false;

    public boolean isUpdateDataValid() {
        return versionCode > 0 && !TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith("http");
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public boolean isUpdateForce() {
        return updateForce;
    }

    public void setUpdateForce(boolean updateForce) {
        this.updateForce = updateForce;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        // Null becomes an empty string, so displayVersionInfo shows no name.
        if (versionName != null) {
            this.versionName = versionName;
        } else {
            this.versionName = "";
        }
    }

    public boolean isUsingBrowser() {
        return usingBrowser;
    }

    public void setUsingBrowser(boolean usingBrowser) {
        this.usingBrowser = usingBrowser;
    }

    /**
     * Names of three or more characters are lowercased and prefixed with "v" if they lack it:
     * "1.2.0" with code 12 gives "v1.2.0(12)", while "10" gives "(12)".
     */
    public String displayVersionInfo() {
        String vInfo = "";
        if (versionName != null && versionName.length() > 2) {
            vInfo = versionName.toLowerCase();
            if (!vInfo.startsWith("v")) {
                vInfo = "v" + vInfo;
            }
        }

        return vInfo + "(" + versionCode + ")";
    }

    /**
     * Every value is read as a string and parsed. A parse failure stops at that field, keeping the
     * fields already set and the defaults for the rest. A null JSON yields all defaults, which
     * isUpdateDataValid rejects.
     */
    public static UpdateInfo createUpdateInfoFromUpdateJson(JSONObject json) {
        UpdateInfo updateInfo = new UpdateInfo();
        if (json != null) {
            try {
                updateInfo.setUpdateType(Integer.parseInt(json.optString("updateType", "0")));
                updateInfo.setUpdateForce(Boolean.parseBoolean(json.optString("updateForce", "true")));
                updateInfo.setDownloadUrl(json.optString("downloadUrl", ""));
                updateInfo.setVersionCode(Long.parseLong(json.optString("versionCode", "0")));
                updateInfo.setVersionName(json.optString("versionName", ""));
                updateInfo.setUsingBrowser(Boolean.parseBoolean(json.optString("usingBrowser", "false")));
            } catch (Throwable t) {
            }
        }

        return updateInfo;
    }
}
