/*
 * Fallback customer-service plugin used when that module is not packaged: init logs an error and
 * every other call does nothing.
 */
package com.drataro.core.plugin;

import android.app.Activity;

import com.drataro.commonsdk.utils.Logger;
import com.drataro.core.base.BasePlugin;

public class DefaultCustomerServicePlugin extends BasePlugin implements ICustomerServicePlugin {


    @Override
    public void init(Activity pActivity) {
        Logger.e("该产品调用了客服模块，但此插件并未集成，请检查打包配置");
    }

    @Override
    public void showCustomerService(String pEntry) {

    }

    @Override
    public void startUnreadMessageCountPolling() {

    }

    /**
     * myUniqueName is the only identity method overridden here and returns an empty string; the
     * others are inherited.
     */
    @Override
    public String myUniqueName() {
        return "";
    }

    @Override
    public void updateUserInfo(String pUserInfo) {

    }

    @Override
    public void resetUserInfo() {

    }
}
