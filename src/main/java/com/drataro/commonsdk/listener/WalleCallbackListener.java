/*
 * The listener a game passes to a WalleChannelPlugin's init, account, store and pay calls. The
 * channel plugin packaged in this build (WallePlugin) never reports through it, so it declares no
 * callback methods.
 */
package com.drataro.commonsdk.listener;

public interface WalleCallbackListener {
}
