/*
 * Implements the whole channel plugin contract without doing any channel work. Every void method
 * has an empty body, the identity getters return fixed strings, and the other query methods return
 * false, null or an empty string. No method reads or writes state, so calls may come in any order
 * and may repeat. No listener passed to init, login, pay or any other callback-taking method is
 * ever invoked, so a caller waiting on one of those callbacks will never hear back while this
 * class is the active plugin.
 */
package com.drataro.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.drataro.commonsdk.base.WalleChannelPlugin;
import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.listener.WalleAdsCallbackListener;
import com.drataro.commonsdk.listener.WalleAntiAddictListener;
import com.drataro.commonsdk.listener.WalleCallbackListener;

import java.util.HashMap;

/**
 * Holds no fields, so a single instance can serve every caller; all behaviour comes from the fixed
 * return values below.
 */
public class WallePlugin extends UnityMessage implements WalleChannelPlugin {

    /**
     * The listener is dropped without being called, so initialisation never reports success or
     * failure.
     */
    @Override
    public void init(Activity activity, WalleCallbackListener listener) {

    }

    @Override
    public String getDeviceId() {
        // Returns the same constant on every call and on every device, so callers cannot tell
        // installs apart by this value.
        return "testDeviceId";
    }

    @Override
    public String getUserId() {
        // The user id, token, offline user and client id are also fixed literals. They do not
        // change after login, logout or switchAccount, because those methods do nothing.
        return "testUserId";
    }

    @Override
    public String getToken() {
        return "testToken";
    }

    @Override
    public String getOfflineUser() {
        return "testOfflineUser";
    }

    @Override
    public String getPushToken() {
        // Returns an empty string rather than null, so a null check alone will not reveal that no
        // token was produced.
        return "";
    }

    @Override
    public String getClientId() {
        return "testClientId";
    }

    /**
     * The account operations bind, unbind, switch, login, logout and exit all ignore accountType
     * and never invoke their listener.
     */
    @Override
    public void bindAccount(Activity activity, int accountType, WalleCallbackListener listener) {

    }

    @Override
    public void unbindAccount(Activity activity, int accountType, WalleCallbackListener listener) {

    }

    @Override
    public void switchAccount(Activity activity, int accountType, WalleCallbackListener listener) {

    }

    @Override
    public void login(Activity activity, int accountType, WalleCallbackListener callbackListener) {

    }

    @Override
    public void logout(Activity activity, WalleCallbackListener callbackListener) {

    }

    @Override
    public void exit(Activity activity, WalleCallbackListener callbackListener) {

    }

    @Override
    public void showStoreReview(Activity activity, WalleCallbackListener callbackListener) {

    }

    @Override
    public void showStoreDetails(Activity activity) {

    }

    @Override
    public void getProductDetailsList(Activity activity, String productListJsonStr, WalleCallbackListener callbackListener) {

    }

    /**
     * Does nothing with orderInfo and never reports a result, so no purchase can complete through
     * this class.
     */
    @Override
    public void pay(Activity activity, WallePayInfo orderInfo, WalleCallbackListener callbackListener) {

    }

    @Override
    public void setTopicEvent(boolean bReport, String str) {

    }

    @Override
    public void addPayNum(String str) {

    }

    @Override
    public void setInfo(Activity act, WalleRoleInfo data, String flg) {

    }

    /**
     * Ignores the order number and never calls the anti-addiction listener.
     */
    @Override
    public void payCheck(String orderno, WalleAntiAddictListener listener) {

    }

    @Override
    public void setAdsCallbackListener(WalleAdsCallbackListener listener) {

    }

    @Override
    public boolean isRewardedAdReady() {
        // Always false, which lets callers skip showRewardedAd. Calling it anyway is also a no-op,
        // and no ads listener fires, because setAdsCallbackListener discards the listener it is
        // given.
        return false;
    }

    @Override
    public void showRewardedAd() {

    }

    @Override
    public void showAIHelp(String user_id) {

    }

    @Override
    public void userCenter(Activity act) {

    }

    @Override
    public void updateUserInfo(String userInfo) {

    }

    @Override
    public void TrackEvent(int eventType, String eventName, String jsData) {

    }

    @Override
    public void resetUserInfo() {

    }

    @Override
    public void startUnreadMessageCountPolling() {

    }

    /**
     * The lifecycle hooks from here through onPause are empty, so forwarding activity events to
     * this plugin has no effect.
     */
    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Every tka method that takes properties discards them. Nothing is queued, so tkaFlush has
     * nothing to send.
     */
    @Override
    public void tkaSetSuperProperties(String properties) {

    }

    @Override
    public void tkaSetDynamicSuperProperties(HashMap<String, Object> properties) {

    }

    @Override
    public void tkaPurchase(WalleOrderInfo order) {

    }

    @Override
    public void setTracerUserId(int serveId, String thinkingUserId) {

    }

    @Override
    public void tkaTimeEvent(String eventNameStr) {

    }

    @Override
    public void tkaUnsetSuperProperty(String superProperty) {

    }

    @Override
    public void tkaClearSuperProperties() {

    }

    @Override
    public void tkaFlush() {

    }

    @Override
    public void tkaUserSet(String properties) {

    }

    @Override
    public void tkaUserSetOnce(String properties) {

    }

    @Override
    public void tkaUserUnset(String[] properties) {

    }

    @Override
    public void tkaUserAdd(String properties) {

    }

    @Override
    public void tkaLogout() {

    }

    @Override
    public void setHeartCallback(WalleAntiAddictListener listener) {

    }

    /**
     * Both verifyUser overloads ignore their arguments and never call the listener, and
     * setHeartCallback does the same.
     */
    @Override
    public void verifyUser(Activity activity, WalleAntiAddictListener listener) {

    }

    @Override
    public void verifyUser(Activity activity, String extras, WalleAntiAddictListener listener) {

    }

    @Override
    public String tkaGetPresetProperties() {
        // The tka getters return null rather than a string, so callers must null-check the result
        // before calling anything on it, such as equals.
        return null;
    }

    @Override
    public String tkaGetDeviceId() {
        return null;
    }

    @Override
    public String tkaGetDistinctId() {
        return null;
    }

    @Override
    public void tkaSetDistinctId(String distinctId) {

    }

    /**
     * Empty like the rest; the interface declares no parameters or result for it.
     */
    @Override
    public void resetUMP() {

    }

}
