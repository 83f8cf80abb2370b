/*
 * Real-name contract: startRealName runs on an Activity with a ChannelRealNameBean and reports
 * completion through a StatusCallback.
 */
package com.drataro.core.plugin;

import android.app.Activity;

import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.core.account.ChannelRealNameBean;
import com.drataro.core.base.IBasePlugin;

public interface IRealNamePlugin extends IBasePlugin {

    void startRealName(Activity pActivity, ChannelRealNameBean pChannelRealNameBean, StatusCallback pStatusCallback);
}
