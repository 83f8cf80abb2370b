/*
 * Exit contract with no IBasePlugin parent, mixed into IChannelPlugin; its callback carries a Void
 * result.
 */
package com.drataro.core.plugin;

import com.drataro.commonsdk.protocols.callbacks.StatusResultCallback;

public interface IExitPlugin {
    /**
     * 退出游戏
     */
    void exit(StatusResultCallback<Void> pCallback);
}
