/*
 * Bundles every callback interface the SDK reports through into one abstract class, so a host
 * supplies a single object for account, GDPR, payment, anti-addiction, BI, ads and unread-message
 * callbacks, plus the init-finished callback.
 */
package com.dalmevia.kds.core;

import com.dalmevia.kds.core.account.GlobalAccountListener;
import com.dalmevia.kds.core.account.UnreadMessageListener;
import com.dalmevia.kds.core.antiaddct.AntiAddctListener;
import com.dalmevia.kds.core.listener.AdsCallbackListener;
import com.dalmevia.kds.core.listener.BiReportDataListener;
import com.dalmevia.kds.core.listener.GdprListener;
import com.dalmevia.kds.core.payment.GlobalPayListener;

public abstract class CpsSDKListener implements GlobalAccountListener, GdprListener, GlobalPayListener, AntiAddctListener,
        BiReportDataListener, AdsCallbackListener, UnreadMessageListener {

    public abstract void onSDKInitFinish(int code, String msg);

}
