package com.drataro.core.interf;

/**
 * 广告模块
 */
public interface WalleAdsCallback {
    //激励视频广告观看完毕回调
    void onRewardClose(boolean isRewarded);

    //聚合广告初始化成功
    void onAdLoadSuccess();
}
