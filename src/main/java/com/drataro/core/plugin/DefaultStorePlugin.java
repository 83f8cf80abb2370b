/*
 * Fallback store plugin used when no store-review module is packaged. init and every store call
 * log the same error, and none of them invokes its callback, so getProductDetailsList never yields
 * a product list.
 */
package com.drataro.core.plugin;

import android.app.Activity;

import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.core.base.BasePlugin;

import java.util.List;

public class DefaultStorePlugin extends BasePlugin implements IStorePlugin {
    @Override
    public void init(Activity pActivity) {
        Logger.e("该产品调用了商店评价模块，但此插件并未集成，请检查打包配置");
    }

    @Override
    public void showStoreReview(StatusCallback pStatusCallback) {
        Logger.e("该产品调用了商店评价模块，但此插件并未集成，请检查打包配置");
    }

    @Override
    public void showStoreDetails(StatusCallback pStatusCallback) {
        Logger.e("该产品调用了商店评价模块，但此插件并未集成，请检查打包配置");
    }

    @Override
    public void getProductDetailsList(String pProductIds, ResultCallback<List<WallePayInfo>> pResultCallback) {
        // pProductIds is ignored, and the callback is never called, not even with an empty list.
        Logger.e("该产品调用了商店评价模块，但此插件并未集成，请检查打包配置");
    }

    @Override
    public String myUniqueName() {
        return "";
    }
}
