/*
 * Receives the WeChat client's reply. onCreate builds an API object with the configured app id and
 * lets it dispatch the launching intent to onReq or onResp. onResp forwards the reply to the
 * shared WXAccountImpl and then finishes, so the activity lives only long enough to relay the
 * result.
 */
package com.dalmevia.kds.wx;

import android.app.Activity;
import android.os.Bundle;

import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    private volatile IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "WXEntryActivity,onCreate");
        api = WXAPIFactory.createWXAPI(this, CPSChannelConfig.getInstance().getWx_appId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests from WeChat are only logged.
        LogUtil.d(TAG, "onReq#param:" + baseReq.toString());

    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.d(TAG, "onResp(...) called");
        WXAccountImpl.getInstance().onEntryResp(baseResp);
        // Closes this relay activity once the reply is handed off, whether the login succeeded or
        // failed.
        WXEntryActivity.this.finish();
    }
}
