/*
 * Ad events as the SDK listener receives them; the events are those of IAdCallback.
 */
package com.dalmevia.kds.core.listener;

import com.dalmevia.kds.core.ad.IAdCallback;

public interface AdsCallbackListener extends IAdCallback {
}
