/*
 * Builds the server endpoint URLs the SDK calls by joining a base URL from the shared
 * CPSChannelConfig with a fixed path that embeds the SDK version code. Tracking, anti-addiction
 * and account endpoints read the passport base URL, while payment endpoints read the payment base
 * URL. Every public method accepts a possibly null Context, and getCurrentContext substitutes the
 * current activity or the application so the version code can still be read. A missing base URL
 * becomes an empty string, in which case the result is only the path.
 */
package com.dalmevia.kds.core;

import android.content.Context;
import android.content.ContextWrapper;

import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.PlainLogger;
import com.dalmevia.kds.platform.CpsSdk;

public class ZWCNServerURLs {

     private static final String TAG = "ZWCNServerURLs#";

    // region "TRACKING"
    private static Context getCurrentContext(Context context) {
        if (context != null) {
            return context;
        } else {
            ContextWrapper activity = ActivityUtil.getInstance().getAct();
            return activity == null ? CpsSdk.mApplication : activity;
        }
    }

    /**
     * The context is resolved first so that a null argument still reaches the config with a usable
     * Context.
     */
    private static String getCurrentSdkVersionCode(Context context) {
        return CPSChannelConfig.getCurrentSdkVersionCode(getCurrentContext(context));
    }

    /**
     * The context is used only for the debug log line. The base URL always comes from the config
     * singleton, and null becomes "" so that concatenation never produces a "null/..." prefix.
     */
    private static String getPassportUrlFromCPSChannelConfig(Context context) {
        if (context != null) {
            PlainLogger.d(TAG + "getPassportUrlFromCPSChannelConfig(...) called" + " for:" + context.getPackageName());
        }
        final CPSChannelConfig config = CPSChannelConfig.getInstance();
        final String passportUrl = config.getPassportUrl();
        if (passportUrl != null) {
            return passportUrl;
        } else {
            return "";
        }
    }

    private static String getPaymentUrlFromCPSChannelConfig(Context context) {
        if (context != null) {
            PlainLogger.d(TAG + "getPaymentUrlFromCPSChannelConfig(...) called" + " for:" + context.getPackageName());
        }
        final CPSChannelConfig config = CPSChannelConfig.getInstance();
        final String paymentUrl = config.getPaymentUrl();
        if (paymentUrl != null) {
            return paymentUrl;
        } else {
            return "";
        }
    }

    /**
     * With base B and version code V this returns "B/tracking/V/app/activate". The three addiction
     * endpoints below follow the same pattern under "/passport/addiction/V/".
     */
    public static String getMBIReportTrackingUrl(Context context) {
        String passportUrl = getPassportUrlFromCPSChannelConfig(getCurrentContext(context));
        String path = "/tracking/" + getCurrentSdkVersionCode(context) + "/app/activate";
        return passportUrl + path;
    }

    public static String getIDCardVerificationUrl(Context context) {
        String passportUrl = getPassportUrlFromCPSChannelConfig(getCurrentContext(context));
        String path = "/passport/addiction/" + getCurrentSdkVersionCode(context) + "/authenticationCheck";
        return passportUrl + path;
    }

    public static String getAdultHeartBeatUrl(Context context) {
        String passportUrl = getPassportUrlFromCPSChannelConfig(getCurrentContext(context));
        String path = "/passport/addiction/" + getCurrentSdkVersionCode(context) + "/adultHeartBeat";
        return passportUrl + path;
    }

    public static String getAntiAddictionHeartBeatUrl(Context context) {
        String passportUrl = getPassportUrlFromCPSChannelConfig(getCurrentContext(context));
        String path = "/passport/addiction/" + getCurrentSdkVersionCode(context) + "/heartBeat";
        return passportUrl + path;
    }
    // endregion

    // region "ACCOUNT"
    private static String getAccountBaseUrl(Context context) {
        String version = getCurrentSdkVersionCode(context);
        String path = "/passport/api/" +  version;
        return getPassportUrlFromCPSChannelConfig(getCurrentContext(context)) + path;
    }

    public static String getInitSessionKeyUrl(Context context) {
        return getAccountBaseUrl(context) + "/auth/bootstrap";
    }

    public static String getSMSCodeForPhoneNumberLoginUrl(Context context) {
        return getAccountBaseUrl(context) + "/send_captcha";
    }

    public static String getDeviceGuestAccountLoginUrl(Context context) {
        return getAccountBaseUrl(context) + "/guest_login";
    }

    /**
     * The not-bind variants differ from their counterparts only in the path suffix, which means
     * the base URL and version code are resolved the same way.
     */
    public static String getDeviceGuestAccountLoginNotAutoBindUrl(Context context) {
        return getAccountBaseUrl(context) + "/guest_login_not_bind";
    }

    public static String getAccountSocialLoginUrl(Context context) {
        return getAccountBaseUrl(context) + "/auth_login";
    }

    public static String getAccountSocialLoginNotAutoBindUrl(Context context) {
        return getAccountBaseUrl(context) + "/auth_login_not_bind";
    }

    public static String getSessionKeyLoginUrl(Context context) {
        return getAccountBaseUrl(context) + "/session_login";
    }
    // endregion

    // region "PAYMENT"
    private static String getPaymentBaseUrl(Context context) {
        String version = getCurrentSdkVersionCode(context);
        String path = "/payment/api/" +  version;
        return getPaymentUrlFromCPSChannelConfig(getCurrentContext(context)) + path;
    }

    /**
     * With payment base B and version V this returns "B/payment/api/V/order"; the other payment
     * endpoints only change the last segment.
     */
    public static String getPaymentOrderUrl(Context context) {
        return getPaymentBaseUrl(context) + "/order";
    }

    public static String getPaymentCallbackUrl(Context context) {
        return getPaymentBaseUrl(context) + "/get_order_status";
    }

    public static String getAllVerifiedButNotConsumedOrdersUrl(Context context) {
        return getPaymentBaseUrl(context) + "/get_user_all_orders_all_channel";
    }

    public static String getPaymentConsumeCallbackUrl(Context context) {
        return getPaymentBaseUrl(context) + "/consume";
    }
    // endregion

}
