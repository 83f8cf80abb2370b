/*
 * Callback contract for ad events: one notice when an ad finishes loading, plus separate close
 * notices for rewarded, interstitial, full-screen and splash ads.
 */
package com.dalmevia.kds.core.ad;

public interface IAdCallback {

    /**
     * 广告加载成功回调接口
     */
    void onAdLoadSuccess();

    /**
     * 激励视频广告关闭事件回调
     *
     * @param isFinish 本次播放是否完成，{@code false} 表示没有完成
     */
    void RewardClose(boolean isFinish);

    /**
     * 插屏广告关闭事件回调
     */
    void InterstitialClose();

    /**
     * 全屏广告关闭事件回调
     */
    void InterstitialFullClose();

    /**
     * 开屏广告关闭事件回调
     */
    void SplashClose();
}
