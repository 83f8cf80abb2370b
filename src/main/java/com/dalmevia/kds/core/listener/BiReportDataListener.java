/*
 * Receives the BI events: payment, passport, API cost, products and ads, each as positional
 * strings.
 */
package com.dalmevia.kds.core.listener;

/**
 * Every value arrives as a String, including prices, quantities, HTTP status and cost, so any
 * parsing is up to the implementation.
 */
public interface BiReportDataListener {

    /**
     * Fifteen positional strings: callers and implementations must agree on the parameter order,
     * since a swapped pair still compiles.
     */
    void OnReportPayment(String cps_state, String cps_source, String cps_action, String cps_code,
                         String cps_msg, String cps_userId, String cps_clientUuid,
                         String cps_product_id, String cps_product_price, String cps_product_currency,
                         String cps_orderid, String cps_trascationid, String cps_payload,
                         String cps_quantity, String cps_sdk_version);

    void OnReportPassport(String cps_state, String cps_sub_event, String cps_source, String cps_action,
                          String cps_code, String cps_msg, String cps_userId, String cps_clientuuid,
                          String cps_sdk_version);

    void OnReportApiCost(String cps_url, String cps_httpstatus, String cps_ret_code, String cps_ret_msg,
                         String cps_cost, String cps_sdk_version);

    void OnReportProducts(String cps_source, String cps_code, String cps_msg, String cps_sdk_version);

    /**
     * Ad events come as one JSON string rather than as separate fields.
     */
    void OnReportAds(String adsJson);
}
