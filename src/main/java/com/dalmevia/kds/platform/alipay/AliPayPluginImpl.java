/*
 * Connects the Alipay plugin protocol to the CpsAliPay singleton. Each implemented call logs its
 * entry and passes its arguments straight to the matching singleton method, so any payment state
 * is kept there rather than in this class. enterGame, storeDetails and queryProductDetails do
 * nothing.
 */
package com.dalmevia.kds.platform.alipay;

import android.app.Activity;

import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;
import com.dalmevia.kds.core.protocols.AliPayPluginProtocol;
import com.dalmevia.kds.core.utils.LogUtil;

import java.util.List;

public class AliPayPluginImpl implements AliPayPluginProtocol {

    private static final String TAG = "AliPayPluginImpl";

    @Override
    public void initPay(Activity activity, GlobalPayListener InitialPayListener) {
        LogUtil.d(TAG, "initPay(...) called");
        // The listener is passed on only here, because pay takes no listener argument.
        CpsAliPay.getInstance().initAliPay(activity, InitialPayListener);
    }

    @Override
    public void pay(Activity activity, FFProduct ffProduct) {
        LogUtil.d(TAG, "pay(...) called");
        CpsAliPay.getInstance().payPurchase(ffProduct);
    }

    @Override
    public void enterGame() {
    }

    @Override
    public void handleValidOrders(FFOrder ffOrder) {
        LogUtil.d(TAG, "handleValidOrders(...) called");
        // The order is forwarded unchanged, with no check in this class.
        CpsAliPay.getInstance().handleValidOrders(ffOrder);
    }

    @Override
    public void storeDetails() {
    }

    @Override
    public void queryProductDetails(List<String> productIds) {

    }
}
