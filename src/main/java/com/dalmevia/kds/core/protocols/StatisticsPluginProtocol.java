/*
 * What the statistics plug-in offers: start-up, register/login/purchase reports, game events,
 * role events, lifecycle and ad reports.
 */
package com.dalmevia.kds.core.protocols;

import android.app.Activity;
import android.app.Application;

import com.dalmevia.kds.core.payment.FFOrder;

public interface StatisticsPluginProtocol {

    /**
     * preInit needs only the Application, while init takes an Activity.
     */
    void preInit(Application app);

    void init(Activity activity);

    void start();

    void register(String loginType, String userId);

    void login(String loginType, String userId);

    void setOrder(FFOrder order);

    /**
     * Reports a purchase outcome together with its order; setOrder hands over an order on its own,
     * without an outcome.
     */
    void purchase(boolean isPaySuccess, FFOrder order);

    void exit();

    void onGameUpgradeRole(int gameLevel);

    void onGameCreateRole(String roleName);

    /**
     * params and type are plain strings, and their format is left to the plug-in.
     */
    void sendEvent(Activity activity, String eventName, String params, String type);

    void onPause(Activity activity);

    void onResume(Activity activity);

    /**
     * Ad show and ad click are reported separately, the click without an ad name.
     */
    void setAdShow(String adType, String adArea, String adName);

    void setAdClick(String adType, String adArea);
}
