/*
 * Mutable holder for one login-flow tracking record. Chained setters fill the fields, and Gson
 * writes each field under the snake-case key in its SerializedName annotation.
 * TrackUtils.reportPassport serializes the record into the property map it sends, and every setter
 * returns this so a record can be built in one expression.
 */
package com.drataro.core.track;

import com.google.gson.annotations.SerializedName;

public class TrackPassportBean {

    /**
     * Each setter stores its argument unchanged, with no validation, and returns the same
     * instance.
     */
    public TrackPassportBean setCpsState(String cpsState) {
        this.cpsState = cpsState;
        return this;
    }

    public TrackPassportBean setCpsSubEvent(String cpsSubEvent) {
        this.cpsSubEvent = cpsSubEvent;
        return this;
    }

    public TrackPassportBean setCpsSource(String cpsSource) {
        this.cpsSource = cpsSource;
        return this;
    }

    public TrackPassportBean setCpsAction(String cpsAction) {
        this.cpsAction = cpsAction;
        return this;
    }

    public TrackPassportBean setCpsCode(String cpsCode) {
        this.cpsCode = cpsCode;
        return this;
    }

    public TrackPassportBean setCpsMsg(String cpsMsg) {
        this.cpsMsg = cpsMsg;
        return this;
    }

    public TrackPassportBean setCpsUserId(String cpsUserId) {
        this.cpsUserId = cpsUserId;
        return this;
    }

    /**
     * reportPassport overwrites this field and the SDK version with the device UUID and the
     * configured SDK version before serializing, so values callers set for these two never reach
     * the report.
     */
    public TrackPassportBean setCpsClientuuid(String cpsClientuuid) {
        this.cpsClientuuid = cpsClientuuid;
        return this;
    }

    public TrackPassportBean setCpsSdkVersion(String cpsSdkVersion) {
        this.cpsSdkVersion = cpsSdkVersion;
        return this;
    }

    /**
     * These annotation names become the reported keys; the client uuid key is spelled
     * cps_clientuuid, while OnReportPassport sends cps_clientUuid, so the two login paths emit
     * different keys for it.
     */
    @SerializedName("cps_state")
    private String cpsState;
    @SerializedName("cps_sub_event")
    private String cpsSubEvent;
    @SerializedName("cps_source")
    private String cpsSource;
    @SerializedName("cps_action")
    private String cpsAction;
    @SerializedName("cps_code")
    private String cpsCode;
    @SerializedName("cps_msg")
    private String cpsMsg;
    @SerializedName("cps_userId")
    private String cpsUserId;
    @SerializedName("cps_clientuuid")
    private String cpsClientuuid;
    @SerializedName("cps_sdk_version")
    private String cpsSdkVersion;


    @Override
    public String toString() {
        // Reads through the getters, so a field that was never set prints as null.
        return "TrackPassportBean(cpsState=" + this.getCpsState() + ", cpsSubEvent=" + this.getCpsSubEvent() + ", cpsSource=" + this.getCpsSource() + ", cpsAction=" + this.getCpsAction() + ", cpsCode=" + this.getCpsCode() + ", cpsMsg=" + this.getCpsMsg() + ", cpsUserId=" + this.getCpsUserId() + ", cpsClientuuid=" + this.getCpsClientuuid() + ", cpsSdkVersion=" + this.getCpsSdkVersion() + ")";
    }

    public String getCpsState() {
        return this.cpsState;
    }

    public String getCpsSubEvent() {
        return this.cpsSubEvent;
    }

    public String getCpsSource() {
        return this.cpsSource;
    }

    public String getCpsAction() {
        return this.cpsAction;
    }

    public String getCpsCode() {
        return this.cpsCode;
    }

    public String getCpsMsg() {
        return this.cpsMsg;
    }

    public String getCpsUserId() {
        return this.cpsUserId;
    }

    public String getCpsClientuuid() {
        return this.cpsClientuuid;
    }

    public String getCpsSdkVersion() {
        return this.cpsSdkVersion;
    }
}
