/*
 * Mutable holder for one payment-flow tracking record. It covers state, source, action, result
 * code and message, product, order and transaction identifiers, quantity and account data. Chained
 * setters fill it, and Gson serializes each field under its SerializedName key.
 * TrackUtils.reportPayment turns that JSON into the property map sent to the track plugin after
 * stamping the client UUID and SDK version.
 */
package com.drataro.core.track;

import com.google.gson.annotations.SerializedName;

public class TrackPaymentBean {

    /**
     * Every setter stores its argument unchanged and returns this, so calls chain; nothing is
     * validated, and a field left null is dropped from the Gson output because Gson omits nulls by
     * default.
     */
    public TrackPaymentBean setCpsState(String cpsState) {
        this.cpsState = cpsState;
        return this;
    }

    public TrackPaymentBean setCpsSource(String cpsSource) {
        this.cpsSource = cpsSource;
        return this;
    }

    public TrackPaymentBean setCpsAction(String cpsAction) {
        this.cpsAction = cpsAction;
        return this;
    }

    public TrackPaymentBean setCpsCode(String cpsCode) {
        this.cpsCode = cpsCode;
        return this;
    }

    public TrackPaymentBean setCpsMsg(String cpsMsg) {
        this.cpsMsg = cpsMsg;
        return this;
    }

    public TrackPaymentBean setCpsUserId(String cpsUserId) {
        this.cpsUserId = cpsUserId;
        return this;
    }

    public TrackPaymentBean setCpsProductId(String cpsProductId) {
        this.cpsProductId = cpsProductId;
        return this;
    }

    /**
     * Price is kept as a String, so whatever text the caller formats, for example "6.00", is
     * reported exactly as given, with no numeric conversion.
     */
    public TrackPaymentBean setCpsProductPrice(String cpsProductPrice) {
        this.cpsProductPrice = cpsProductPrice;
        return this;
    }

    public TrackPaymentBean setCpsProductCurrency(String cpsProductCurrency) {
        this.cpsProductCurrency = cpsProductCurrency;
        return this;
    }

    public TrackPaymentBean setCpsOrderId(String cpsOrderId) {
        this.cpsOrderId = cpsOrderId;
        return this;
    }

    public TrackPaymentBean setCpsTrascationId(String cpsTrascationId) {
        this.cpsTrascationId = cpsTrascationId;
        return this;
    }

    public TrackPaymentBean setCpsPayload(String cpsPayload) {
        this.cpsPayload = cpsPayload;
        return this;
    }

    /**
     * Quantity is a String here as well; OnReportPayment, which builds its map without this bean,
     * always sends "1".
     */
    public TrackPaymentBean setCpsQuantity(String cpsQuantity) {
        this.cpsQuantity = cpsQuantity;
        return this;
    }

    /**
     * reportPayment replaces this value and the SDK version with its own before serializing, so
     * caller-supplied values for these two fields never reach the report.
     */
    public TrackPaymentBean setCpsClientUuid(String cpsClientUuid) {
        this.cpsClientUuid = cpsClientUuid;
        return this;
    }

    public TrackPaymentBean setCpsSdkVersion(String cpsSdkVersion) {
        this.cpsSdkVersion = cpsSdkVersion;
        return this;
    }

    /**
     * Field and setter keep the underscored name; its key ff_account_id, like roleid, has no cps_
     * prefix, and OnReportPayment sends neither key.
     */
    public TrackPaymentBean setFf_account_id(String ff_account_id) {
        this.ff_account_id = ff_account_id;
        return this;
    }

    public TrackPaymentBean setRoleid(String roleid) {
        this.roleid = roleid;
        return this;
    }

    @SerializedName("cps_state")
    private String cpsState;
    @SerializedName("cps_source")
    private String cpsSource;
    @SerializedName("cps_action")
    private String cpsAction;
    @SerializedName("cps_code")
    private String cpsCode;
    @SerializedName("cps_msg")
    private String cpsMsg;
    /**
     * These keys must match those in OnReportPayment's map for the two payment paths to produce
     * the same property names; both use cps_userId, cps_clientUuid and cps_trascationid spelled as
     * here.
     */
    @SerializedName("cps_userId")
    private String cpsUserId;
    @SerializedName("cps_product_id")
    private String cpsProductId;
    @SerializedName("cps_product_price")
    private String cpsProductPrice;
    @SerializedName("cps_product_currency")
    private String cpsProductCurrency; // 货币类型
    @SerializedName("cps_orderid")
    private String cpsOrderId;
    @SerializedName("cps_trascationid")
    private String cpsTrascationId;
    @SerializedName("cps_payload")
    private String cpsPayload;
    @SerializedName("cps_quantity")
    private String cpsQuantity;
    @SerializedName("cps_clientUuid")
    private String cpsClientUuid;
    @SerializedName("cps_sdk_version")
    private String cpsSdkVersion;
    @SerializedName("ff_account_id")
    private String ff_account_id;

    @SerializedName("roleid")
    private String roleid;


    @Override
    public String toString() {
        // Lists all seventeen fields through their getters in declaration order; reportPayment
        // logs the derived map, not this string.
        return "TrackPaymentBean(cpsState=" + this.getCpsState() + ", cpsSource=" + this.getCpsSource() + ", cpsAction=" + this.getCpsAction() + ", cpsCode=" + this.getCpsCode() + ", cpsMsg=" + this.getCpsMsg() + ", cpsUserId=" + this.getCpsUserId() + ", cpsProductId=" + this.getCpsProductId() + ", cpsProductPrice=" + this.getCpsProductPrice() + ", cpsProductCurrency=" + this.getCpsProductCurrency() + ", cpsOrderId=" + this.getCpsOrderId() + ", cpsTrascationId=" + this.getCpsTrascationId() + ", cpsPayload=" + this.getCpsPayload() + ", cpsQuantity=" + this.getCpsQuantity() + ", cpsClientUuid=" + this.getCpsClientUuid() + ", cpsSdkVersion=" + this.getCpsSdkVersion() + ", ff_account_id=" + this.getFf_account_id() + ", roleid=" + this.getRoleid() + ")";
    }

    public String getCpsState() {
        return this.cpsState;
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

    public String getCpsProductId() {
        return this.cpsProductId;
    }

    public String getCpsProductPrice() {
        return this.cpsProductPrice;
    }

    public String getCpsProductCurrency() {
        return this.cpsProductCurrency;
    }

    public String getCpsOrderId() {
        return this.cpsOrderId;
    }

    public String getCpsTrascationId() {
        return this.cpsTrascationId;
    }

    public String getCpsPayload() {
        return this.cpsPayload;
    }

    public String getCpsQuantity() {
        return this.cpsQuantity;
    }

    public String getCpsClientUuid() {
        return this.cpsClientUuid;
    }

    public String getCpsSdkVersion() {
        return this.cpsSdkVersion;
    }

    public String getFf_account_id() {
        return this.ff_account_id;
    }

    public String getRoleid() {
        return this.roleid;
    }
}
