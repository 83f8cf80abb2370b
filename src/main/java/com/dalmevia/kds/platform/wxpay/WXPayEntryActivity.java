/*
 * Receives the WeChat SDK's callback intent, passes it to an IWXAPI handler, and forwards the
 * payment response together with the order held in currentFFOrder to CpsWechatPlay. The activity
 * finishes itself as soon as either a request or a response arrives.
 */
package com.dalmevia.kds.platform.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    /**
     * onResp passes this order to CpsWechatPlay as it stands, which is null if nothing has set it;
     * being static and volatile, a value written on another thread is seen here.
     */
    public static volatile FFOrder currentFFOrder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate(...) called");

        api = WXAPIFactory.createWXAPI(this, CPSChannelConfig.getInstance().getWx_appId());

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(TAG, "onNewIntent(...) called");
        // setIntent keeps getIntent in step with the newest callback when the activity is reused,
        // and api already exists because onCreate ran first.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
        LogUtil.d(TAG, "onReq(...) called with BaseReq:" + baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        finish();
        LogUtil.d(TAG, "onResp(...) called with BaseResp:" + baseResp);
        CpsWechatPlay.getInstance().onPayEntryResp(currentFFOrder, baseResp);
    }
}
