/*
 * Keeps one process-wide reporter that forwards BI events to a listener the host registers through
 * initBiReportDataListener. Until a listener is registered, or after null is passed,
 * getmBiReportDataListener returns a built-in listener that only writes one debug log line per
 * event, so callers never need a null check before reporting. Passport events go through
 * reportCpsPassportEvent, which fills the last two passport arguments itself and drops any
 * exception the listener throws.
 */
package com.dalmevia.kds.core;

import com.dalmevia.kds.core.listener.BiReportDataListener;
import com.dalmevia.kds.core.utils.LogUtil;

// BiReportUtil
// CPS Singleton class

public class BiReportUtil {
    private static final String TAG = "BiReportUtil";

    /**
     * Private so that getInstance is the only way to obtain the reporter.
     */
    private BiReportUtil() {}
    private static volatile BiReportUtil __instance = null;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * each creating an instance.
     */
    public static BiReportUtil getInstance() {
        if (__instance == null) {
            synchronized (BiReportUtil.class) {
                if (__instance == null) {
                    __instance = new BiReportUtil();
                }
            }
        }
        return __instance;
    }

    /**
     * Volatile so that a listener set on one thread is seen by reporting threads without taking a
     * lock.
     */
    private volatile BiReportDataListener mBiReportDataListener;

    public void initBiReportDataListener(BiReportDataListener biReportDataListener) {
        LogUtil.d(TAG, "initBiReportDataListener" + "(...)" + " called");
        mBiReportDataListener = biReportDataListener;
    }
    public BiReportDataListener getmBiReportDataListener() {
        // A null field, whether never set or reset with null, falls back to the logging listener,
        // so this method never returns null.
        return mBiReportDataListener != null ? mBiReportDataListener : logReportDataListener;
    }

    /**
     * Fallback listener that ignores every argument and only logs which callback was hit.
     */
    private final BiReportDataListener logReportDataListener = new BiReportDataListener() {
        @Override
        public void OnReportPayment(String cps_state, String cps_source, String cps_action, String cps_code, String cps_msg, String cps_userId, String cps_clientUuid, String cps_product_id, String cps_product_price, String cps_product_currency, String cps_orderid, String cps_trascationid, String cps_payload, String cps_quantity, String cps_sdk_version) {
            LogUtil.d(TAG, "OnReportPayment(...) called");
        }

        @Override
        public void OnReportApiCost(String cps_url, String cps_httpstatus, String cps_ret_code, String cps_ret_msg, String cps_cost, String cps_sdk_version) {
            LogUtil.d(TAG, "OnReportApiCost(...) called");
        }

        @Override
        public void OnReportProducts(String cps_source, String cps_code, String cps_msg, String cps_sdk_version) {
            LogUtil.d(TAG, "OnReportProducts(...) called");
        }

        @Override
        public void OnReportPassport(String cps_state, String cps_sub_event, String cps_source, String cps_action, String cps_code, String cps_msg, String cps_userId, String cps_clientuuid, String cps_sdk_version) {
            LogUtil.d(TAG, "OnReportPassport(...) called");
        }

        @Override
        public void OnReportAds(String adsJson) {
            LogUtil.d(TAG, "OnReportAds(...) called");
        }
    };

    /**
     * Public, and read through the singleton below, so setting it has an effect only on the shared
     * instance.
     */
    public volatile boolean reportPrivacyTermsAgreed = false;
    public void reportReportPrivacyTermsAgreedIfRequired() {
        if (BiReportUtil.getInstance().reportPrivacyTermsAgreed) {
            // Sends the "agreed" event for the privacy statement flow, with every other field
            // empty.
            reportCpsPassportEvent("agreed", "privacy_statement_flow", "", "", "", "", "");
        }
    }

    public void reportCpsPassportEvent(final String finalEvent,
                                       final String finalFlowName,
                                       final String finalReason,
                                       final String finalPlatformName,
                                       final String finalResult,
                                       final String finalCpsFlowId,
                                       final String finalPassportErrorCode) {
        LogUtil.d(TAG, "reportCpsPassportEvent" + "(...)" + " called");
        try {
            // Seven caller values are followed by an empty eighth argument and a fixed ninth
            // string. Any exception thrown by the host's listener is swallowed, so reporting never
            // breaks the caller.
            getInstance().getmBiReportDataListener().OnReportPassport(
                    finalEvent,
                    finalFlowName,
                    finalReason,
                    finalPlatformName,
                    finalResult,
                    finalCpsFlowId,
                    finalPassportErrorCode,
                    "",
                    "2.11.5"
            );
        } catch (Exception ignored) {}
    }

}
