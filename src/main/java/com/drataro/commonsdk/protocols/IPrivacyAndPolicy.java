package com.drataro.commonsdk.protocols;

import android.app.Activity;

import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;

/**
 * 隐私政策声明框
 */
public interface IPrivacyAndPolicy {
    /**
     * 展示隐私政策声明框
     * @param activity
     * @param statusCallback 结果回调
     */
    void showPrivacyAndPolicy( Activity activity,   StatusCallback statusCallback);
}
