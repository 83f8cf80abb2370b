/*
 * Payment results: a finished purchase, a repaired (re-issued) order, localized products and a
 * purchased order.
 */
package com.dalmevia.kds.core.payment;

import java.util.List;

public interface GlobalPayListener {

    void onPayFinish(int code, String message, FFOrder order);

    void onRepairOrder(int code, String message, FFOrder order);

    void onLocalizedProducts(int code, String message, List<FFProduct> list);

    void onPurchasedFinish(FFOrder order);
}
