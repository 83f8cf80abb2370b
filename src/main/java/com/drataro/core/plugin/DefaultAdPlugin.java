/*
 * Fallback ad plugin used when no ad module is packaged. init logs an error, and showAd, resetUMP
 * and enterGame do nothing. isReady and usable both report false, and the identifiers are zero or
 * empty.
 */
package com.drataro.core.plugin;

import android.app.Activity;

import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.core.base.BasePlugin;

public class DefaultAdPlugin extends BasePlugin implements IAdPlugin {


    @Override
    public void init(Activity pActivity) {
        Logger.e("该产品调用了广告模块，但此插件并未集成，请检查打包配置");
    }

    @Override
    public void showAd(StatusCallback pStatusCallback) {

    }

    @Override
    public boolean isReady() {

        return false;
    }

    @Override
    public void resetUMP() {

    }


    @Override
    public int myUniqueId() {
        return 0;
    }

    @Override
    public int myPriority() {
        return 0;
    }

    @Override
    public String myUniqueName() {
        return "";
    }

    @Override
    public String myVersion() {
        return "";
    }

    @Override
    public boolean usable() {
        return false;
    }

    @Override
    public void enterGame(WalleRoleInfo pWalleRoleInfo) {

    }
}
