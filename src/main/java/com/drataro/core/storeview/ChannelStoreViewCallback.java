package com.drataro.core.storeview;

/**
 * 渠道的弹商店评论回调
 **/
public interface ChannelStoreViewCallback {
    /**
     * 渠道的弹商店评论回调的结果
     * @param isSuccess 是否成功
     */
    void onStoreReviewResult(boolean isSuccess);
}
