/*
 * The payment types a pay plugin orders with: the numeric type (the last digit group of the
 * order's appId, as in the config's payTypes) and the name sent as paymentType, which also becomes
 * the order's channel and a path segment of the overseas verify url.
 */
package com.drataro.core.bean.request;

public enum PayType {

    ALIPAY(1, "alipay"),

    WECHAT(2, "wechat");

    private final int type;
    private final String desc;

    PayType(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
