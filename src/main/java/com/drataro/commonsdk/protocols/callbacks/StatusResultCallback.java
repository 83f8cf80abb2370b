package com.drataro.commonsdk.protocols.callbacks;

/**
 * 带状态的结果回调接口
 */
public interface StatusResultCallback<T> {
    /**
     * @param status    是否成功
     * @param message   提示语
     * @param t         回调数据
     */
    void callback(boolean status, String message, T t);
}
