package com.drataro.commonsdk.net;

/**
 * 服务端应答的公共部分：code 为 0 表示成功，message 为说明；各 *Response 在此基础上加 data
 */
public class BaseResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
