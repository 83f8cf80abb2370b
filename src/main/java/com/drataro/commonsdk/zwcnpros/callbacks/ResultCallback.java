package com.drataro.commonsdk.zwcnpros.callbacks;

/**
 * 结果回调接口
 */
public interface ResultCallback<T> {
    /**
     * 回调函数
     * @param errorCode          错误码
     * @param errorString        错误提示语
     * @param t                  回调数据
     */
    void callback(int errorCode, String errorString, T t);
}
