/*
 * Adapts WXPayPluginProtocol to the CpsWechatPlay singleton. Initialisation, payment and the
 * handling of valid orders are forwarded to it, and the remaining protocol methods do nothing.
 */
package com.dalmevia.kds.platform.wxpay;

import android.app.Activity;

import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.protocols.WXPayPluginProtocol;
import com.dalmevia.kds.core.utils.LogUtil;

import java.util.List;

public class WXPayPluginImpl implements WXPayPluginProtocol {

    private static final String TAG = "WXPayPluginImpl";

    @Override
    public void initPay(Activity act, GlobalPayListener listener) {
        LogUtil.d(TAG, "initPay(...) called");
        CpsWechatPlay.getInstance().initWechatPlay(act, listener);
    }

    /**
     * enterGame, queryProductDetails and storeDetails have empty bodies, so calls to them have no
     * effect for this payment channel.
     */
    @Override
    public void enterGame() {

    }

    @Override
    public void queryProductDetails(List<String> list) {

    }

    @Override
    public void pay(Activity act, FFProduct product) {
        LogUtil.d(TAG, "pay(...) called");
        CpsWechatPlay.getInstance().payPurchase(act, product);
    }

    @Override
    public void storeDetails() {

    }

    @Override
    public void handleValidOrders(FFOrder order) {
        LogUtil.d(TAG, "handleValidOrders(...) called");
        CpsWechatPlay.getInstance().handleValidOrders(order);
    }
}
