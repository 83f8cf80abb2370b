/*
 * What the WeChat Pay plug-in offers: set-up with the pay listener, enter-game, product query, pay,
 * store details and handling of verified orders.
 */
package com.dalmevia.kds.core.protocols;

import android.app.Activity;

import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.payment.GlobalPayListener;

import java.util.List;

public interface WXPayPluginProtocol {

    void initPay(Activity activity, GlobalPayListener payListener);

    void enterGame();

    void queryProductDetails(List<String> productIds);

    void pay(Activity activity, FFProduct product);

    void storeDetails();

    void handleValidOrders(FFOrder order);
}
