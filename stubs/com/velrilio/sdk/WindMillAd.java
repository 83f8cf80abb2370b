/*
 * Stand-in for the WindMill/ToBid ad SDK's entry point (com.velrilio.sdk.WindMillAd): no network
 * and no real ads. It keeps the user settings it is given, and startWithAppId answers on the main
 * thread: success for a non-empty app id, failure otherwise.
 */
package com.velrilio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class WindMillAd {
    private static final WindMillAd INSTANCE = new WindMillAd();

    private int userAge;
    private boolean adult;
    private boolean personalizedAdvertisingOn;
    private WindMillUserAgeStatus ageRestrictedStatus;
    private WindMillConsentStatus consentStatus;

    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int errorCode, String message);
    }

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public void setUserAge(int age) {
        userAge = age;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        personalizedAdvertisingOn = on;
    }

    public void setIsAgeRestrictedUser(WindMillUserAgeStatus status) {
        ageRestrictedStatus = status;
    }

    public void setUserGDPRConsentStatus(WindMillConsentStatus status) {
        consentStatus = status;
    }

    public void startWithAppId(Context context, String appId, WMAdConfig config, WindMillAdInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId)) {
                listener.onInitFailed(600100, "app id is empty");
            } else {
                listener.onInitSuccess();
            }
        });
    }
}
