/*
 * The listeners a game sets on a WalleChannelPlugin outside its calls: the rewarded-ads listener.
 */
package com.drataro.commonsdk.base;

import com.drataro.commonsdk.listener.WalleAdsCallbackListener;

public interface WalleListenerManager {

    void setAdsCallbackListener(WalleAdsCallbackListener listener);
}
