/*
 * Fallback payment plugin used when no pay module is packaged. init logs an error, and pay returns
 * without calling pResultCallback, so no order result ever arrives.
 */
package com.drataro.core.plugin;

import android.app.Activity;

import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.core.base.BasePlugin;

public class DefaultPayPlugin extends BasePlugin implements IPayPlugin {


    @Override
    public void init(Activity pActivity) {
        Logger.e("该产品调用了支付模块，但此插件并未集成，请检查打包配置");
    }

    @Override
    public void pay(WallePayInfo pWallePayInfo, ResultCallback<WalleOrderInfo> pResultCallback) {

    }

    @Override
    public String myUniqueName() {
        return "";
    }
}
