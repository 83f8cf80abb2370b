package com.drataro.commonsdk.zwcnpros.callbacks;

/**
 * 状态回调接口
 */
public interface StatusCallback {
    /**
     * 通知 SDK 是否完成某些任务：如初始化是否完成。
     * @param isSuccessful          是否正常完成，true为是，false为否；
     */
    void onFinished(boolean isSuccessful);
}
