/*
 * Carries the details of a purchase request as strings, each defaulting to empty. Only
 * productAmount is checked. Its setter ignores empty or non-numeric input and keeps the previous
 * value, and its getter checks again, returning "0.0" when the stored value does not parse. Every
 * other field is stored as given, including null.
 */
package com.drataro.commonsdk.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class WallePayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String productId = "";//产品id
    private String realProductId = "";
    private String productName = "";//商品名称
    private String productDesc = "";//商品描述
    private String currency = "";//币种:USD
    private String productPrice = "";//商品价格
    private String productAmount = "";//商品数量
    private String extrasParams = "";//额外信息
    /**
     * Kept separately from productAmount, with no numeric check in either its setter or its
     * getter.
     */
    private String productCunt = "";//商品数量
    private String CBUrl = "";//支付回调地址

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRealProductId(String realProductId) {
        this.realProductId = realProductId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductAmount(String productAmount) {
        // A null or empty argument returns at once and keeps whatever value was stored before.
        if (TextUtils.isEmpty(productAmount)) return;
        // The parsed number is thrown away; parsing only decides whether the string is stored. "3"
        // and "2.5" are kept, while "abc" is silently ignored.
        try {//仅接受可解析为数字的值
            Float.parseFloat(productAmount);
            this.productAmount = productAmount;
        } catch (Throwable t) {
        }
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public void setProductCunt(String productCunt) {
        this.productCunt = productCunt;
    }

    public void setCBUrl(String CBUrl) {
        this.CBUrl = CBUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getRealProductId() {
        return realProductId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductPrice() {
        return productPrice;
    }

    /**
     * The field's initial empty string fails to parse, so an instance whose amount was never set
     * returns "0.0" here, not "".
     */
    public String getProductAmount() {
        try {
            Float.parseFloat(productAmount);
            return productAmount;
        } catch (Throwable t) {
        }
        // Float.toString(0) yields "0.0", so callers always receive a string that parses as a
        // float.
        return Float.toString(0);
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public String getProductCunt() {
        return productCunt;
    }

    public String getCBUrl() {
        return CBUrl;
    }

    @Override
    public String toString() {
        // Lists every field, including the unchecked stored productAmount rather than the getter's
        // fallback.
        String buf = "WallePayInfo [ ";
        buf += "productId=" + productId + " ";
        buf += ", realProductId=" + realProductId + " ";
        buf += ", productName=" + productName + " ";
        buf += ", productDesc=" + productDesc + " ";
        buf += ", currency=" + currency + "' ";
        buf += ", productPrice=" + productPrice + " ";
        buf += ", productAmount=" + productAmount + " ";
        buf += ", extrasParams=" + extrasParams + " ";
        buf += ", productCunt=" + productCunt + " ";
        buf += ", CBUrl=" + CBUrl + " ]";
        return buf;
    }
}
