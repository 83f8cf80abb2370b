package com.drataro.commonsdk.network;

/**
 * 异步请求结果：resultCode 为 0 时 data 是应答体；否则为 HTTP 状态码或 -1（请求未完成），data 为空或错误应答体
 */
public interface NetworkRequestCallback {
    void onFinished(int resultCode, String resultMsg, String data);
}
