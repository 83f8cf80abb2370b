/*
 * A checked exception that carries a numeric code beside its message, read back through getCode.
 */
package com.drataro.commonsdk.net;

/**
 * 请求失败：HTTP 状态码或 -1（网络/解析异常）及说明
 */
public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
