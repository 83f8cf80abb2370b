/*
 * History orders query result.
 */
package com.dalmevia.kds.core.listener;

import com.dalmevia.kds.core.payment.FFOrder;

import java.util.List;

public interface OnHistoryOrdersListener {

    /**
     * The list holds the orders found, and code and message tell how the query ended.
     */
    void onHistoryOrders(int code, String message, List<FFOrder> list);
}
