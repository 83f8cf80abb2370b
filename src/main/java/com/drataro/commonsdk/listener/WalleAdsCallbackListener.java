/*
 * The ads listener a game hands to a WalleChannelPlugin through setAdsCallbackListener. The
 * channel plugin packaged in this build (WallePlugin) discards it, so it declares no callback
 * methods; WalleSDK reports ads through WalleAdsCallback instead.
 */
package com.drataro.commonsdk.listener;

public interface WalleAdsCallbackListener {
}
