/*
 * Payment contract: pay takes a WallePayInfo and returns the resulting WalleOrderInfo through a
 * ResultCallback. IChannelPlugin extends it.
 */
package com.drataro.core.plugin;

import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.core.base.IBasePlugin;

public interface IPayPlugin extends IBasePlugin {

    void pay(WallePayInfo pWallePayInfo, ResultCallback<WalleOrderInfo> pResultCallback);

}
