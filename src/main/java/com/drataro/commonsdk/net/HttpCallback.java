/*
 * Two-way result callback: onSuccess with data, onFailure with an ApiException.
 */
package com.drataro.commonsdk.net;

public interface HttpCallback<T> {
    // 请求成功回调
    void onSuccess(T data);
    // 请求失败回调
    void onFailure(ApiException error);


}
