/*
 * Runs the SDK's login requests and turns each server reply into a listener callback. Each entry
 * method stores the activity, listener and any social data, then builds a JSON request on
 * ThreadPoolManager.SINGLE_EXECUTOR, posts it with a blocking HTTP call, and sends the raw reply
 * to one of two Handlers as a message. On success, mHandler parses the user, saves it to
 * SharedPreferences, and checks the reply's anti-addiction field before it notifies the listener.
 * Failures go, by operation number, to the matching callback or to the offline fallback. Replies
 * for operations 23 and 24 go to a second handler that has its own success code and no offline
 * fallback. Login state, the offline flag and the current user are static and shared by all
 * instances, while login_type, ret_code, msg and env are per-instance values that one step writes
 * and a later step reads.
 */
package com.dalmevia.kds.global.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalmevia.kds.antiaddict.AntiAddictionManager;
import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.SMSType;
import com.dalmevia.kds.core.ZWCNServerURLs;
import com.dalmevia.kds.core.account.AccountListener;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.account.GlobalAccountListener;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.social.FFSocialUser;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.AppUtil;
import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.utils.NetUtil;
import com.dalmevia.kds.core.utils.FFUtils;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.dalmevia.kds.core.utils.ThreadPoolManager;
import com.dalmevia.kds.core.utils.Utils;
import com.dalmevia.kds.core.utils.WarningDialogUI;
import com.dalmevia.kds.global.AccountConfig;
import com.dalmevia.kds.global.util.FFMessage;
import com.dalmevia.kds.loginauth.LoginContainerActivity;
import com.google.gson.Gson;
import com.drataro.commonsdk.common.widget.dialog.WarningDialog;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountRequest {

    private static final String TAG = "AccountRequest#";

    /**
     * 是否成功登录过.因为初始化方法 和 登录方法 是在不同线程中执行的，
     * 而在 FFAccount.isLogin() 方法 又是在主线程被调用的，为了防止以脏读的形式读取 isLoggedIn成员变量，应该保证 isLoggedIn 多线程之间变量值
     * 是可见的。所以使用 volatile 修饰
     */
    private static volatile boolean isLoggedIn = false;
    /**
     * 当前是否离线登录状态；true是离线登录，false为正常登录
     */
    private static volatile boolean isOfflineLogin = false;
    /**
     * Last user produced by a server reply or by the offline fallback. It is static, so every
     * instance and getCurrentUserInfo see the same reference, and each successful parse replaces
     * it with a new object.
     */
    private static volatile FFUserInfo currentUserInfo;

    /**
     * Reads the volatile flag that both reply parsers set to true. Nothing shown sets it back to
     * false, and the offline fallback sets isOfflineLogin without touching this flag.
     */
    public static boolean isLogin() {
        return isLoggedIn;
    }

    /**
     * Never returns null: before any login produces a user, an empty FFUserInfo is created and
     * kept, so later callers get the same placeholder until a login replaces it.
     */
    public static FFUserInfo getCurrentUserInfo() {

        if (currentUserInfo == null) {

            currentUserInfo = new FFUserInfo();
        }

        return currentUserInfo;
    }

    /**
     * Returns the stored user if one parses, otherwise a new user that holds only the device UUID.
     * Unlike the offline branch of mHandler, that new user is neither saved nor made current.
     */
    public static FFUserInfo getOfflineUser(Context context) {
        FFUserInfo offlineUser = readLocalUserInfo(context);
        if (offlineUser == null) {
            offlineUser = new FFUserInfo();
            offlineUser.setClientId(FFUtils.getDeviceUUID(context));
        }
        return offlineUser;
    }

    /**
     * These fields are written by the entry methods on the calling thread and read on the executor
     * and handler threads, which is why they are volatile.
     */
    private volatile Activity mActivity;
    private volatile AccountListener accountListener;

    /**
     * Social type and user of the latest social, phone or 23/24 request. They are read later to
     * build the request body, to fill failure callbacks, and to merge profile data into the parsed
     * bind list.
     */
    private volatile int mSocialType;
    private volatile FFSocialUser mSocialUser;
    /**
     * ret_code and msg are filled while a reply is parsed and cleared after the API-cost report.
     * env is replaced only when a reply carries an env field, and it is put in front of every
     * formatted listener message; until then it prints as "(null) ...".
     */
    private volatile String ret_code, msg, env;

    /**
     * Example: env "test" with "Login successful !" gives "(test) Login successful !".
     */
    private final String FORMAT_MESSAGE_INFO = "(%s) %s";

    /**
     * Chooses the preferences slot that the next save writes to. A reply's payload sets it, or the
     * 23/24 handler sets it to 23, and every successful save resets it to 1, so a later save with
     * no payload falls back to slot 1.
     */
    private volatile int login_type = 1;

    /**
     * Supplies the game id sent in requests and the switch that decides whether the offline
     * fallback may reuse a stored user.
     */
    private final AccountConfig mAccountConfig;

    /**
     * The calling thread matters here: the two Handler fields are created during construction with
     * no explicit Looper, so they bind to this thread's Looper, and Android throws if the thread
     * has none. Their callbacks later run on that thread, not on the executor.
     */
    AccountRequest(AccountConfig accountConfig) {

        super();

        LogUtil.d(TAG, "AccountRequest Created In Thread:[ " + Thread.currentThread().getId() + " , " + Thread.currentThread().getName() + " ]");

        this.mAccountConfig = accountConfig;
    }


    /**
     * Storage layout: an int under "type" names the slot, and the user JSON is stored under that
     * slot number used as a string key. Example: type 23 means the JSON is under key "23"; when no
     * type was ever written, slot "1" is read.
     */
    public static FFUserInfo readLocalUserInfo(Context context) {

        LogUtil.d(TAG, "readLocalUserInfo(...) called");

        FFUserInfo userInfo = null;

        SharedPreferences preferences = context.getSharedPreferences("com.merryrealm.sdk.account", Context.MODE_PRIVATE);

        String key = String.valueOf(preferences.getInt("type", 1));
        String json = preferences.getString(key, null);

        // Requires at least two characters, so a slot blanked by clearLocalUserInfo ("") or a
        // one-character leftover both read as "no stored user" and return null.
        if (json != null && !TextUtils.isEmpty(json) && json.length() > 1) {

            try {

                // A Gson failure is only logged, so corrupt JSON behaves like an empty slot and
                // the method returns null.
                userInfo = new Gson().fromJson(json, FFUserInfo.class);

            } catch (Throwable ex) {

                LogUtil.e(TAG, "readLocalUserInfo(...) executed with parse error:" + ex);
            }
        }

        return userInfo;
    }

    /**
     * Blanks only the slot named by "type" and points "type" back to 1. Other slots keep their
     * JSON, so after slot 23 is cleared the next read moves to slot "1" and returns whatever is
     * still there.
     */
    private void clearLocalUserInfo(Context context) {
        LogUtil.d(TAG, "clearLocalUserInfo(...) called");
        try {
            SharedPreferences preferences = context.getSharedPreferences("com.merryrealm.sdk.account", Context.MODE_PRIVATE);
            // The -1 default means nothing was ever saved, so there is nothing to clear. commit
            // writes synchronously, so the blank slot is on disk before this returns.
            int type = preferences.getInt("type", -1);
            if (type >= 0) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("type", 1);
                editor.putString(String.valueOf(type), "");
                editor.commit();
            }
        } catch (Throwable ex) {
            LogUtil.d(TAG, "clearLocalUserInfo(...) executed with error:" + ex);
        }
    }

    /**
     * Writes the user as Gson JSON into the slot named by login_type and records that slot under
     * "type", so the next readLocalUserInfo finds it. apply stores asynchronously.
     */
    private void saveLocalUserInfo(Context context, FFUserInfo userInfo) {
        LogUtil.d(TAG, "saveLocalUserInfo(...) called");
        try {
            SharedPreferences preferences = context.getSharedPreferences("com.merryrealm.sdk.account", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("type", login_type);
            editor.putString(String.valueOf(login_type), new Gson().toJson(userInfo));
            editor.apply();
            // Reached only when the writes did not throw; if an exception happens earlier,
            // login_type keeps its value for the next save.
            login_type = 1;// 复位
        } catch (Throwable ex) {
            LogUtil.d(TAG, "saveLocalUserInfo(...) executed with error:" + ex);
        }
    }

    /**
     * Message codes shared by both handlers: with PARSE_RESPONSE, arg1 carries the operation
     * number and obj the raw reply string; OFFLINE_LOGIN carries no data.
     */
    private final int PARSE_RESPONSE = 0;
    private final int OFFLINE_LOGIN = 1;
    // 抖音和抖小登录回调
    private final Handler douyinAndDouxiaoCallbackHandler = new Handler(new Handler.Callback() {

        // Handles replies for operations 23 and 24. Success is code 200 with the user under
        // "data". Any other code goes straight to onLoginFinish with the reply's own code and
        // message, and a reply that cannot be parsed gives 20011.
        @Override
        public boolean handleMessage(Message message) {

            // Both fields are set before any message is sent. If either is null, the message is
            // dropped with no callback and no report.
            if (mActivity == null || accountListener == null) {
                return false;
            }

            // Failure callbacks in this handler get a user that holds only the pending social
            // binding, with no user id or session.
            FFUserInfo userInfo = new FFUserInfo();
            userInfo.setBindInfo(mSocialType, mSocialUser);

            switch (message.what) {
                case PARSE_RESPONSE: {

                    int type = message.arg1;
                    String result = (String) message.obj;

                    LogUtil.d(TAG, "parseResponse,result = " + result);

                    try {
                        JSONObject jo = new JSONObject(result);

                        int code = jo.optInt("code");
                        ret_code = String.valueOf(code);
                        msg = jo.optString("message");

                        // Sets the save slot to 23 before the UI-thread parse runs, so operation
                        // 24 also saves its user into slot 23.
                        login_type = 23;  // 抖音和抖小登录


                        // The success code here is 200, while mHandler treats 0 as success; the
                        // two reply formats are not interchangeable.
                        if (code == 200) {

                            String data = jo.optString("data");
                            LogUtil.d(TAG, "parseResponse,data = " + data);

                            // 处理返回的数据
                            handleTheLoginSucceededRawResponseDataInMainUiThread(data, type, false);

                        } else {

                            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                                    CpsAccount.BI_PASSPORT_action_network, String.valueOf(code), msg, "", "", "2.11.5");

                            // 直接回调登录结果
                            accountListener.onLoginFinish(code, msg, userInfo);
                        }
                    } catch (Throwable e) {

                        // A malformed reply, or any throw while dispatching, is reported to
                        // analytics and to the listener as 20011 with the exception text.
                        msg = e.getMessage() + "";
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                                CpsAccount.BI_PASSPORT_action_network, "20011", msg, "", "", "2.11.5");
                        accountListener.onLoginFinish(20011, msg, userInfo);
                    }

                    // The cost report reads the static request details that OkHttpUtils kept from
                    // the last call, then clears status, cost, ret_code and msg so the next report
                    // cannot reuse this reply's values.
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost, "2.11.5");
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;

                    break;
                }
                // Sent only when the 23/24 request got an empty reply. It reports 10000 and ends
                // the login with a null user whatever the offline setting is.
                case OFFLINE_LOGIN: {
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                            CpsAccount.BI_PASSPORT_action_network, "10000", "http connect error" + (NetUtil.isNetworkAvailable(mActivity) ? "" : ":Net is not available"), "", "", "2.11.5");

                    // 不走离线登录，直接回调连接错误
                    if (accountListener != null) {
                        accountListener.onLoginFinish(10000, "Account login request, http connect error !", null);
                    }

                    break;
                }
            }

            return false;
        }
    });

    /**
     * Handles replies for all other operations, plus the offline fallback. Success is code 0;
     * 20014 restarts login as social type 20 through AccountProcess; any other code goes to
     * handleOperateFailed using the operation number in arg1.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (mActivity == null || accountListener == null) {
                return false;
            }

            switch (message.what) {
                case PARSE_RESPONSE:

                    int type = message.arg1;
                    String result = (String) message.obj;

                    try {

                        JSONObject jo = new JSONObject(result);

                        int code = jo.optInt("code");

                        // A numeric payload chooses the save slot for this reply. A non-numeric
                        // one makes parseInt throw, and the catch below turns that into a 20011
                        // failure for the same operation.
                        String payload = jo.optString("payload");

                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.parseInt(payload);
                        }

                        // env changes only when the field is present, so a reply without it keeps
                        // the previous env in the message prefix.
                        if (jo.has("env")) {
                            env = jo.optString("env");
                        }

                        // On code 0 the data object is parsed on the UI thread with the
                        // anti-addiction check switched on.
                        if (code == 0) {

                            String data = jo.optString("data");
                            handleTheLoginSucceededRawResponseDataInMainUiThread(data, type, true);

                        } else if (code == 20014) {

                            AccountProcess.getInstance().socialLogin(mActivity, 20, accountListener);

                        } else {

                            handleOperateFailed(mActivity, type, code, accountListener);
                        }

                        // Set after the branch runs, so the cost report below describes this reply
                        // even though the success path may finish later on the UI thread.
                        ret_code = String.valueOf(code);
                        msg = jo.optString("msg");

                    } catch (Throwable e) {

                        // Parse errors, including a bad payload, reach the listener through
                        // handleOperateFailed as code 20011 for the same operation.
                        msg = e.getMessage();
                        handleOperateFailed(mActivity, type, 20011, accountListener);
                    }

                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportApiCost(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost, "2.11.5");
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;

                    break;

                case OFFLINE_LOGIN:

                    // When offline mode is on, the stored user is reused, or a new one with only
                    // the device UUID is created and saved, so the next offline start returns the
                    // same client id. The listener gets 20000 with that user, and isLoggedIn is
                    // not changed on this path.
                    if (mAccountConfig.isOfflineEnable()) {

                        Logger.i("FFAccount login offlineMode.");

                        isOfflineLogin = true;

                        // 服务器不可用，从本地读取数据
                        currentUserInfo = readLocalUserInfo(mActivity);

                        if (currentUserInfo == null) {
                            currentUserInfo = new FFUserInfo();
                            currentUserInfo.setClientId(FFUtils.getDeviceUUID(mActivity));
                            saveLocalUserInfo(mActivity, currentUserInfo);
                        }

                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                                CpsAccount.BI_PASSPORT_action_network, "20000", "Offline login successful" + (NetUtil.isNetworkAvailable(mActivity) ? "" : ":Net is not available"), currentUserInfo.getUserId(), currentUserInfo.getClientId(), "2.11.5");

                        if (accountListener != null) {
                            accountListener.onLoginFinish(20000, "Offline login successful !", currentUserInfo);
                        }

                    } else {

                        // With offline mode off, a connection failure ends the login with 10000
                        // and a null user.
                        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                                CpsAccount.BI_PASSPORT_action_network, "10000", "http connect error" + (NetUtil.isNetworkAvailable(mActivity) ? "" : ":Net is not available"), "", "", "2.11.5");

                        if (accountListener != null) {
                            accountListener.onLoginFinish(10000, "Account login request, http connect error !", null);
                        }
                    }

                    break;
            }
            return false;
        }
    });

    /**
     * Moves success handling onto the UI thread of the activity that ActivityUtil reports, because
     * what follows may show a warning dialog, start anti-addiction checks and close the login
     * screen.
     */
    private void handleTheLoginSucceededRawResponseDataInMainUiThread(String rawDataJsonString, int operate, boolean mustCheckAntiAddictResponse) {
        ActivityUtil.getInstance().getAct().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dealWithTheLoginSucceededRawResponseData(rawDataJsonString, operate, mustCheckAntiAddictResponse);
            }
        });
    }

    /**
     * Builds the current user from the reply's data, then works out the anti-addiction outcome
     * code for handleCurrentLoggedInAccountAntiVerificationCode. That code is 0 when the check is
     * skipped or the field is absent, otherwise the field's data value.
     */
    private void dealWithTheLoginSucceededRawResponseData(String rawDataJsonString, int operate, boolean mustCheckAntiAddictResponse) {

        LogUtil.d(TAG, "dealWithTheLoginSucceededRawResponseData(...) called");

        final Activity activity = ActivityUtil.getInstance().getAct();
        LogUtil.d(TAG, "current active activity:" + activity.getComponentName());

        switch (operate) {
            // For operations 3, 5 and 6 the pending social user is passed in, so its profile and
            // token are merged into the server's bind list.
            case 3:
            case 5:
            case 6: // 社交登录、切换帐号、绑定帐号需带上当前社交用户信息
                currentUserInfo = createSuccessfullyLoggedInUserInfo(activity, rawDataJsonString, mSocialUser);
                break;
            // Operations 23 and 24 use the other reply format and always continue as outcome 0,
            // skipping the anti-addiction parse whatever mustCheckAntiAddictResponse is.
            case 23:
            case 24: // 抖音和抖小登录
                currentUserInfo = parseDouYinResponseData(activity, rawDataJsonString, null);
                handleCurrentLoggedInAccountAntiVerificationCode(activity, operate, 0, "success");
                return;
            default:
                currentUserInfo = createSuccessfullyLoggedInUserInfo(activity, rawDataJsonString, null);
                break;
        }

        // 开始进行防沉迷检测判断
        if (!mustCheckAntiAddictResponse) {
            // A caller that passes false gets outcome 0 without the reply being examined.
            handleCurrentLoggedInAccountAntiVerificationCode(activity, operate, 0, "success");
            return;
        }

        // v1版本跳过防沉迷检测判断流程
        if ("v1".equalsIgnoreCase(CPSChannelConfig.getCurrentSdkVersionCode(activity))) {
            LogUtil.w(TAG, "skip analyzing the anti-addiction response");
            handleCurrentLoggedInAccountAntiVerificationCode(activity, operate, 0, "success");
            return;
        }

        // 防沉迷响应变量
        int antiAddictResponseCode = 0;
        String antiAddictResponseMessage = "";

        // 先从服务器返回的原始的响应结果序列化成JSONObject，判断是否包含防沉迷响应字段
        try {

            JSONObject rawDataJsonObject = new JSONObject(rawDataJsonString);

            // 检查是否包含防沉迷的响应字段
            boolean hasAntiAddictResponseField = rawDataJsonObject.has("antiAddictResponse");
            if (hasAntiAddictResponseField) { // 包含防沉迷响应字段

                JSONObject antiAddictResponseJsonObject = rawDataJsonObject.optJSONObject("antiAddictResponse");
                if (antiAddictResponseJsonObject != null) {
                    // Inside the object, a missing data key gives -1, which falls to the default
                    // branch and forces an exit. Example: {"antiAddictResponse":{"msg":"m"}}
                    // yields -1.
                    antiAddictResponseCode = antiAddictResponseJsonObject.optInt("data", -1);
                    antiAddictResponseMessage = antiAddictResponseJsonObject.optString("msg", "");
                }
            }

        } catch (Throwable e) {
            LogUtil.e(TAG, "failed to parse the antiAddictResponse data , " + e);
        }

        // 响应码 6 表示需要先进行实名认证
        if (antiAddictResponseCode == 6) {
            AntiAddictionManager.getInstance().launchIdCardVerificationProcess(ActivityUtil.getInstance().getAct(),
                    new ResultCallback<String>() {
                        @Override
                        public void callback(int resultCode, String message, String data) {
                            // 处理实名认证返回的防沉迷响应码
                            handleCurrentLoggedInAccountAntiVerificationCode(activity, operate, resultCode, message);
                        }
                    });
        } else { // 不包含防沉迷响应字段或者不需要实名认证则正常进行登录操作
            // 处理防沉迷的响应码
            handleCurrentLoggedInAccountAntiVerificationCode(activity, operate, antiAddictResponseCode, antiAddictResponseMessage);
        }

    }

    /**
     * 校验防沉迷的响应码
     *
     * @param activity
     * @param operate
     * @param antiVerificationCode
     * @param antiVerificationMessage
     */
    private void handleCurrentLoggedInAccountAntiVerificationCode(Activity activity, int operate, int antiVerificationCode, String antiVerificationMessage) {

        LogUtil.d(TAG, "handleCurrentLoggedInAccountAntiVerificationCode(...) called with antiVerificationCode:" + antiVerificationCode);

        // 0 starts the online countdown check and completes login. 1 starts the heartbeat check
        // and completes login. 2, 3, 7 and 8 show a warning whose button exits. Any other value
        // exits after the delay with no dialog. The exit outcomes never fire a login callback.
        switch (antiVerificationCode) {

            case 0:
            {
                // 开始在线倒计数检测
                AntiAddictionManager.getInstance().startOnLineCheck(activity);
                // 这里处理登录成功后的 后续操作
                callbackSuccessfullyLoggedInUserInfo(operate);
                break;
            }
            case 1:
            {
                AntiAddictionManager.getInstance().startAntiAddictionHeartBeatCheck();
                callbackSuccessfullyLoggedInUserInfo(operate);
                break;
            }
            case 2:
            case 3:
            case 7:
            case 8:
            {

                String tip = "防沉迷温馨提示:";

                // 提示玩家游戏退出
                WarningDialogUI.show(activity, tip,
                        antiVerificationMessage == null || TextUtils.isEmpty(antiVerificationMessage) ? "亲爱的未成年玩家,按照国家法规规定,当前时段禁止玩游戏!" : antiVerificationMessage,
                        "退出游戏", new WarningDialog.ConfirmListener() {
                            @Override
                            public void onConfirmed() {
                                forceExitTheGameForAntiAddictionIssues(activity);
                            }
                        });
                break;
            }
            default: // 其他防沉迷响应码
            {
                // 强制玩家退出游戏
                forceExitTheGameForAntiAddictionIssues(activity);
                break;
            }
        }

    }

    /**
     * 强制退出游戏；同时清除游客账号的 userinfo 缓存，下次启动游戏即默认为新账号
     */
    private void forceExitTheGameForAntiAddictionIssues(final Activity contextActivity) {

        LogUtil.d(TAG, "forceExitTheGameForAntiAddictionIssues(...) called");

        // Clearing runs before the delay, so the slot is already blank even if the app ends before
        // the timer fires. Errors are ignored so that the exit still runs.
        try {
            // 清除游客账号的 缓存，下次启动游戏即默认为新账号
            clearLocalUserInfo(contextActivity);
        } catch (Throwable ignored) { // pass

        }

        // 延迟退出游戏，方便展示防沉迷错误提示
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 延迟 1.8秒，用作防沉迷错误处理的提示
                try {
                    // The wait runs on a new thread, so the UI thread stays free to show the
                    // notice. An interrupted sleep ends the wait early, but the exit still
                    // follows.
                    Thread.sleep(1800);
                } catch (Throwable e) {

                }
                // The app exit is posted back to the activity's UI thread.
                contextActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 防沉迷实名认证没有通过,禁止亲爱的未成年玩家进入游戏
                        AntiAddictionManager.getInstance().exitTheGameApp();
                    }
                });
            }
        }).start();
    }

    /**
     * Chooses the listener callback from the operation number; an operation not listed here gets
     * no callback at all. Passport reports go out only for 1, 2, 3, 10, 11, 12, 23 and 24.
     * currentUserInfo must already hold the parsed user, because its ids are read for the report.
     */
    private void callbackSuccessfullyLoggedInUserInfo(int operate) {
        LogUtil.d(TAG, "callbackSuccessfullyLoggedInUserInfo(...) called");
        switch (operate) {

            case 1:
            {
                if (accountListener != null) {
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                            String.valueOf(operate), "0", "success", currentUserInfo.getUserId(), currentUserInfo.getClientId(), "2.11.5");
                    accountListener.onLoginFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Login successful !"), currentUserInfo);
                }
                break;
            }
            case 2: {
                if (accountListener != null) {
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                            String.valueOf(operate), "0", "success", currentUserInfo.getUserId(), currentUserInfo.getClientId(), "2.11.5");
                    accountListener.onLoginFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Session Login successful !"), currentUserInfo);
                }
                break;
            }
            case 9:
                if (accountListener != null) {
                    accountListener.onLoginFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Email Login successful !"), currentUserInfo);
                }
                break;
            case 4:
            {
                // Reset, bind and update-bind results go through GlobalAccountListener. A listener
                // of any other type makes these casts throw ClassCastException.
                if (accountListener != null) {
                    ((GlobalAccountListener) accountListener).onResetFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Reset account successful !"), currentUserInfo);
                }
                break;
            }
            case 5: {
                if (accountListener != null) {
                    accountListener.onSwitchAccountFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Switch account successful !"), currentUserInfo);
                }
                break;
            }
            case 6: {
                if (accountListener != null) {
                    ((GlobalAccountListener) accountListener).onBindFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Bind account successful !"), currentUserInfo);
                }
                break;
            }
            case 7:// 更新绑定
            {
                if (accountListener != null) {
                    ((GlobalAccountListener) accountListener).onBindFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Update bind successful !"), currentUserInfo);
                }
                break;
            }
            // Operation 3 (social) and 10 (phone code) share one success message and report.
            case 3:
            case 10: { // 社交登录成功
                if (accountListener != null) {
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                            String.valueOf(operate), "0", "success", currentUserInfo.getUserId(), currentUserInfo.getClientId(), "2.11.5");
                    accountListener.onLoginFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Social Login successful !"), currentUserInfo);
                }
                break;
            }
            case 11:
            case 12:
            case 23:
            // These four also close the login container screen after the listener is called.
            case 24: {
                if (accountListener != null) {
                    BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                            String.valueOf(operate), "0", "success", currentUserInfo.getUserId(), currentUserInfo.getClientId(), "2.11.5");
                    accountListener.onLoginFinish(0, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, "Login Succeeded"), currentUserInfo);
                    // 登录成功后关闭已经打开的 login 界面
                    tryToCloseTheLoginContainerActivity();
                }
                break;
            }
        }

    }

    /**
     * Used by both the success and failure paths of operations 11 and 12, and by the 23/24 success
     * path.
     */
    private void tryToCloseTheLoginContainerActivity() {
        // 调用 close 方法关闭登录界面
        LoginContainerActivity.closeCurrent();
    }

    /**
     * Maps a failed server code back to the callback of the operation that failed, with the
     * message looked up by FFMessage for that code and prefixed with env. Example: a failed
     * operation 7 reports through the bind callback, the same as 6. Nothing is called when the
     * listener is null or the operation is not listed.
     */
    private void handleOperateFailed(Activity activity, int operate, int code, AccountListener listener) {

        LogUtil.d(TAG, "handleOperateFailed(...) called");

        if (listener == null) {
            return;
        }

        switch (operate) {
            case 1:
            case 2:
            case 9: {

                // Only plain login failures (1, 2 and 9) send a server-verify passport report from
                // this method.
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                        CpsAccount.BI_PASSPORT_action_serververify, String.valueOf(code), FFMessage.getErrorMsg(activity, code), "", "", "2.11.5");
                listener.onLoginFinish(code, String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)), null);
                break;
            }
            // The formatted message is built, but for operation 3 handleRelateSocialOperateFailed
            // ignores it and runs the offline fallback.
            case 3:
                handleRelateSocialOperateFailed(activity, 3, code,
                        String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)),
                        mSocialUser, true, mSocialType, listener);
                break;
            case 5: {
                handleRelateSocialOperateFailed(activity, 5, code,
                        String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)),
                        mSocialUser, true, mSocialType, listener);
                break;
            }
            case 6:
            case 7:
                handleRelateSocialOperateFailed(activity, 6, code,
                        String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)),
                        mSocialUser, true, mSocialType, listener);
                break;
            // Unbind failures are the only case here that passes false for retainBind.
            case 8:
                handleRelateSocialOperateFailed(activity, 8, code,
                        String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)),
                        mSocialUser, false, mSocialType, listener);

                break;
            case 10:
                handleRelateSocialOperateFailed(activity, 10, code,
                        String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)),
                        mSocialUser, true, mSocialType, listener);
                break;
            // Failures of 11 and 12 fall back to the offline path and close the login screen at
            // once, before mHandler handles the OFFLINE_LOGIN message.
            case 11:
            case 12:
                handleOfflineLogin(activity, listener);
                tryToCloseTheLoginContainerActivity();
                break;
            // A reset failure returns a null user through GlobalAccountListener, so the same cast
            // rule applies.
            case 4:
                ((GlobalAccountListener) listener).onResetFinish(code,
                        String.format(Locale.ENGLISH, FORMAT_MESSAGE_INFO, env, FFMessage.getErrorMsg(activity, code)), null);
                break;
        }

    }

    /**
     * The arguments are stored only when the fields are still null, so once earlier values are
     * held they win. The actual work happens when mHandler handles OFFLINE_LOGIN.
     */
    public void handleOfflineLogin(Activity activity, AccountListener listener) {
        if (mActivity == null) {
            mActivity = activity;
        }
        if (accountListener == null) {
            accountListener = listener;
        }
        Message message = new Message();
        message.what = OFFLINE_LOGIN;
        mHandler.sendMessage(message);
    }

    /**
     * 处理登录请求的结果
     */
    private void handleTheRawLoginResponseResult(final Activity activity, final int operate, String result, final AccountListener listener) {

        // Same null-only rule as handleOfflineLogin: the values stored by the entry method
        // normally take priority.
        if (mActivity == null) {
            mActivity = activity;
        }
        if (accountListener == null) {
            accountListener = listener;
        }

        // arg1 carries the operation number so the handler can later pick the success callback or
        // the failure path.
        Message message = new Message();
        message.what = PARSE_RESPONSE;
        message.arg1 = operate;
        message.obj = result;
        // Only operations 23 and 24 use the second handler; operations 11 and 12 from
        // socialLoginExecute go to mHandler.
        if (operate == 23 || operate == 24){
            douyinAndDouxiaoCallbackHandler.sendMessage(message);
        }else{
            mHandler.sendMessage(message);
        }


    }


    /**
     * Restores a session by sending the stored session key and user id with device identifiers.
     * The reply is handled as operation 2; an empty or null reply goes to the offline fallback.
     */
    void doSessionKeyLogin(final Activity activity, final String sessionKey, final String userId, final AccountListener listener) {

        LogUtil.d(TAG, "doSessionKeyLogin(...) called");

        this.mActivity = activity;
        this.accountListener = listener;

        // The request runs on the executor rather than the calling thread, because syncPostRequest
        // blocks until the server answers.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {

            // FFAppData.toJSON gives the base app fields. A throw while adding a field is ignored,
            // and the request goes out with only the fields added before it.
            JSONObject requestJsonData = FFAppData.toJSON();

            try {

                requestJsonData.put("gameId", mAccountConfig.getGameId());
                requestJsonData.put("deviceId", FFDevice.getDeviceInstallId(activity));
                requestJsonData.put("deviceUuid", FFDevice.getUniquePseudoID());
                requestJsonData.put("clientUuid", FFUtils.getDeviceUUID(activity));
                // The payload is the stored slot number (default 1), so the request tells the
                // server which login type saved the session.
                requestJsonData.put("payload", String.valueOf(activity.getSharedPreferences("com.merryrealm.sdk.account", Context.MODE_PRIVATE).getInt("type", 1)));
                requestJsonData.put("sessionKey", sessionKey);
                requestJsonData.put("userId", userId);
                String subChannel = AppUtil.getMediaPackageSubChannel(ActivityUtil.getInstance().getAct());
                // Falls back to the channel from CPSChannelConfig when the media package reports
                // no sub-channel.
                subChannel = TextUtils.isEmpty(subChannel) ? CPSChannelConfig.getInstance().getChannel() : subChannel;
                requestJsonData.put("subChannel", subChannel);

            } catch (Throwable ignored) {

            }

            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_serververify, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                    CpsAccount.BI_PASSPORT_action_session, "", "", "", "", "2.11.5");

            LogUtil.d(TAG, "doSessionKeyLogin#requestJsonString: " + requestJsonData.toString());

            String result = OkHttpUtils.syncPostRequest(ZWCNServerURLs.getSessionKeyLoginUrl(activity), requestJsonData);

            LogUtil.d(TAG, "doSessionKeyLogin#responseResult: " + result);

            // TextUtils.isEmpty treats null as empty, so a failed request and an empty body both
            // take the offline path.
            if (!TextUtils.isEmpty(result)) {
                handleTheRawLoginResponseResult(activity, 2, result, listener);
            } else {
                handleOfflineLogin(activity, listener);
            }

        });
    }

    /**
     * Guest login by device. A non-empty customeAndroidId replaces the install id as deviceId, the
     * payload is always "1", and the reply is handled as operation 1.
     */
    void doDeviceGuestAccountLogin(final Activity activity, final String customeAndroidId, final AccountListener listener) {

        LogUtil.d(TAG, "doDeviceGuestAccountLogin(...) called");

        this.mActivity = activity;
        this.accountListener = listener;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {

            JSONObject requestJsonData = FFAppData.toJSON();

            try {

                requestJsonData.put("gameId", mAccountConfig.getGameId());
                if (!TextUtils.isEmpty(customeAndroidId)) {
                    requestJsonData.put("deviceId", customeAndroidId);
                } else {
                    requestJsonData.put("deviceId", FFDevice.getDeviceInstallId(activity));
                }
                requestJsonData.put("deviceUuid", FFDevice.getUniquePseudoID());
                requestJsonData.put("clientUuid", FFUtils.getDeviceUUID(activity));
                requestJsonData.put("payload", String.valueOf(1));
                String subChannel = AppUtil.getMediaPackageSubChannel(ActivityUtil.getInstance().getAct());
                subChannel = TextUtils.isEmpty(subChannel) ? CPSChannelConfig.getInstance().getChannel() : subChannel;
                requestJsonData.put("subChannel", subChannel);

            } catch (Throwable ignored) {

            }

            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_serververify, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE,
                    CpsAccount.BI_PASSPORT_action_guest, "", "", "", "", "2.11.5");

            LogUtil.d(TAG, "doDeviceGuestAccountLogin#requestJsonString: " + requestJsonData.toString());

            String result = "";
            // The auto-bind setting chooses which guest endpoint is called; both replies are
            // handled the same way.
            if (CPSChannelConfig.getInstance().isAutoBind()) {
                result = OkHttpUtils.syncPostRequest(ZWCNServerURLs.getDeviceGuestAccountLoginUrl(activity), requestJsonData);
            } else {
                result = OkHttpUtils.syncPostRequest(ZWCNServerURLs.getDeviceGuestAccountLoginNotAutoBindUrl(activity), requestJsonData);
            }

            LogUtil.d(TAG, "doDeviceGuestAccountLogin#responseResult: " + result);

            if (!TextUtils.isEmpty(result)) {
                handleTheRawLoginResponseResult(activity, 1, result, listener);
            } else {
                handleOfflineLogin(activity, listener);
            }
        });
    }

    /**
     * Stores the social type and user before submitting, so the request builder, the failure
     * handlers and the parse step all read the same values.
     */
    void socialLoginExecute(final Activity activity, final int socialType, final FFSocialUser socialUser, final AccountListener listener) {

        LogUtil.d(TAG, "socialLoginExecute(...) called with socialType:" + socialType);

        this.mSocialType = socialType;
        this.mSocialUser = socialUser;

        this.mActivity = activity;
        this.accountListener = listener;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {

            Map<String, String> additionalParams = new HashMap<>();
            additionalParams.put("gameId", mAccountConfig.getGameId());
            additionalParams.put("deviceId", FFDevice.getDeviceInstallId(activity));
            // 社交登录使用新生成的 clientUuid
            additionalParams.put("clientUuid", FFUtils.getNewDeviceUUID());
            String subChannel = AppUtil.getMediaPackageSubChannel(ActivityUtil.getInstance().getAct());
            subChannel = TextUtils.isEmpty(subChannel) ? CPSChannelConfig.getInstance().getChannel() : subChannel;
            additionalParams.put("subChannel", subChannel);

            // A non-null map is passed, so the builder never falls back to currentUserInfo's
            // client id or session here.
            JSONObject requestJsonData = buildSocialDataForRequest(mSocialType, mSocialUser, additionalParams);

            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_serververify, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, String.valueOf(socialType), "", "", "", "", "2.11.5");

            LogUtil.d(TAG, "socialLoginExecute#requestJsonString: " + requestJsonData.toString());

            String result = "";
            if (CPSChannelConfig.getInstance().isAutoBind()) {
                result = OkHttpUtils.syncPostRequest(ZWCNServerURLs.getAccountSocialLoginUrl(activity), requestJsonData);
            } else {
                result = OkHttpUtils.syncPostRequest(ZWCNServerURLs.getAccountSocialLoginNotAutoBindUrl(activity), requestJsonData);
            }

            LogUtil.d(TAG, "socialLoginExecute#responseResult: " + result);

            // Maps socialType to an operation: 11 becomes 11, 17 becomes 12, 23 or 24 become 23,
            // any other becomes 3. An empty reply goes in as operation 3, which drops the 10000
            // code and message and runs the offline fallback.
            if (!TextUtils.isEmpty(result)) {

                if (socialType == 11) {
                    handleTheRawLoginResponseResult(activity, 11, result, listener);
                } else if (socialType == 17) {
                    handleTheRawLoginResponseResult(activity, 12, result, listener);
                } else if (socialType == 23 || socialType == 24) {

                    // 抖音和抖小登录
                    handleTheRawLoginResponseResult(activity, 23, result, listener);
                } else {
                    handleTheRawLoginResponseResult(activity, 3, result, listener);
                }

            } else {
                // 远程服务连接错误
                handleRelateSocialOperateFailed(activity, 3, 10000,
                        "Social login request, http connect error !",
                        mSocialUser, true, mSocialType, listener);
            }
        });
    }

    /**
     * Phone login: the SMS code is sent as "code" in the extra params, and the reply is handled as
     * operation 10.
     */
    void doPhoneNumberAndSMSCodeLogin(final Activity activity, final int socialType, final FFSocialUser socialUser, final String smsCode, final AccountListener listener) {

        LogUtil.d(TAG, "doPhoneNumberAndSMSCodeLogin(...) called");

        this.mSocialType = socialType;
        this.mSocialUser = socialUser;

        this.mActivity = activity;
        this.accountListener = listener;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {

            Map<String, String> additionalParams = new HashMap<>();
            additionalParams.put("gameId", mAccountConfig.getGameId());
            additionalParams.put("deviceId", FFDevice.getDeviceInstallId(activity));
            // 使用新生成的 clientUuid
            additionalParams.put("clientUuid", FFUtils.getNewDeviceUUID());
            additionalParams.put("code", smsCode);
            String subChannel = AppUtil.getMediaPackageSubChannel(ActivityUtil.getInstance().getAct());
            subChannel = TextUtils.isEmpty(subChannel) ? CPSChannelConfig.getInstance().getChannel() : subChannel;
            additionalParams.put("subChannel", subChannel);

            JSONObject requestJsonData = buildSocialDataForRequest(mSocialType, mSocialUser, additionalParams);

            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_serververify, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, String.valueOf(socialType), "", "", "", "", "2.11.5");

            LogUtil.d(TAG, "doPhoneNumberAndSMSCodeLogin#requestJsonString: " + requestJsonData.toString());

            String result = "";
            if (CPSChannelConfig.getInstance().isAutoBind()) {
                result = OkHttpUtils.syncPostRequest(ZWCNServerURLs.getAccountSocialLoginUrl(activity), requestJsonData);
            } else {
                result = OkHttpUtils.syncPostRequest(ZWCNServerURLs.getAccountSocialLoginNotAutoBindUrl(activity), requestJsonData);
            }

            LogUtil.d(TAG, "doPhoneNumberAndSMSCodeLogin#responseResult: " + result);

            if (!TextUtils.isEmpty(result)) {
                handleTheRawLoginResponseResult(activity, 10, result, listener);
            } else {
                // An empty reply ends here with onLoginFinish code 10000, after the passport
                // report in the operation 10 branch.
                handleRelateSocialOperateFailed(activity, 10,
                        10000,
                        "Phone Code Login Failed",
                        mSocialUser, true, mSocialType, listener);
            }
        });
    }

    /**
     * 抖音登录
     *
     * @param activity
     * @param socialType 登录类型 23、抖音登录、24、抖小登录
     * @param socialUser
     * @param listener
     */
    void douyinLoginExecute(final Activity activity, final int socialType, final FFSocialUser socialUser, final AccountListener listener) {
        // socialUser must not be null: it is dereferenced here for the log and again below for its
        // token.
        LogUtil.d(TAG, "douyinLoginExecute,socialType = " + socialType + socialUser.avatar);

        mSocialUser = socialUser;
        this.mSocialType = socialType;
        this.mActivity = activity;
        this.accountListener = listener;
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            Map<String, String> additionalParams = new HashMap<>();

            // For types other than 23 and 24 the map stays empty but not null, so the request
            // carries only the fields the builder adds itself.
            if (socialType == 23 || socialType == 24){
                additionalParams.put("venus_app_id",mAccountConfig.getGameId());  //应用编号

                if(socialType == 23){
                    additionalParams.put("channel_id","oceanengine");
                    additionalParams.put("login_type","oceanengine");
                }else{
                    additionalParams.put("channel_id","oceanengine_to_app");
                    additionalParams.put("login_type","oceanengine_to_app");
                }
                additionalParams.put("token",socialUser.token);
                additionalParams.put("come_from", "juliang");
                additionalParams.put("package_name", activity.getPackageName());  //包名
                additionalParams.put("app_version", Utils.getAppVersionName(activity));  //游戏版本号
                additionalParams.put("sdk_version", CpsAccount.getInstance().getSdkVersion());
                additionalParams.put("os", "Android");
                additionalParams.put("os_version", FFDevice.getOsVersion());   //手机系统版本号
                additionalParams.put("lang", "zh_CN");
                additionalParams.put("android_id", FFDevice.getDeviceInstallId(activity));
            }

            JSONObject requestJsonData = buildSocialDataForRequest(mSocialType, mSocialUser, additionalParams);

            LogUtil.d(TAG, "douyinLoginExecute requestJsonString=" + requestJsonData.toString());

            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_serververify, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, String.valueOf(socialType), "", "", "", "", "2.11.5");
            // Posts to a fixed URL from Constants without the usual headers. The reply uses
            // socialType as its operation, so 24 stays 24 here, unlike in socialLoginExecute.
            String result = OkHttpUtils.syncPostRequestWithoutHeaders(Constants.douyinLoginUrl, requestJsonData);
            LogUtil.d(TAG, "douyinLoginExecute response=" + (TextUtils.isEmpty(result) ? "null" : result));

            if (!TextUtils.isEmpty(result)) {
                handleTheRawLoginResponseResult(activity, socialType, result, listener);
            } else {
                // An empty reply goes to the second handler's OFFLINE_LOGIN, which ends with 10000
                // and never reuses a stored user.
                douyinAndDouxiaoCallbackHandler.sendEmptyMessage(OFFLINE_LOGIN);
            }
        });
    }

    /**
     * Reads userId, sessionKey and the first-login time and flag from this reply format.
     * channelVerifyResult is itself a JSON string holding open_id and union_id.
     */
    private FFUserInfo parseDouYinResponseData(Context context, String rawDataJsonString, FFSocialUser socialUser) {

        LogUtil.d(TAG, "parseDouYinResponseData,jsonString = " + rawDataJsonString);

        FFUserInfo userInfo = new FFUserInfo();
        try {
            JSONObject jo = new JSONObject(rawDataJsonString);
            userInfo.setUserId(jo.optString("userId"));
            userInfo.setSessionKey(jo.optString("sessionKey"));
            // An absent field gives 0 or false.
            userInfo.setUserIdCreateTs(jo.has("fristLoginTime") ? jo.optLong("fristLoginTime") : 0L);
            userInfo.setNew(jo.has("fristLoginFlag") ? jo.optBoolean("fristLoginFlag") : false);

            FFUtils.setDeviceUuid(context, userInfo.getClientId());

            String channelVerifyResult = jo.optString("channelVerifyResult");
            if (!TextUtils.isEmpty(channelVerifyResult)) {
                JSONObject channelVerifyObject = new JSONObject(channelVerifyResult);
                String openId = channelVerifyObject.optString("open_id");
                String unionId = channelVerifyObject.optString("union_id");
                LogUtil.d(TAG, "DouYin open_id = " + openId + "union_id = " + unionId);
                userInfo.setOpenId(openId);
                userInfo.setUnionId(unionId);
            }
        } catch (Throwable ignored) { // pass

        }

        // 保存用户信息，方便下次启动直接读取使用
        saveLocalUserInfo(context, userInfo);

        isLoggedIn = true;
        isOfflineLogin = false;

        return userInfo;
    }

    /**
     * Copies the extra params over the base app JSON; with a null map it uses the current user's
     * client id and session key and the config game id instead. Then payload is the social type,
     * bindType maps 20 to 101, and msgType maps 101 to the BIND_PHONE SMS type; otherwise both
     * equal the social type. Example: type 20 sends payload "20", bindType 101, msgType 20.
     */
    private JSONObject buildSocialDataForRequest(int socialType, FFSocialUser socialUser, Map<String, String> additionalParams) {

        JSONObject json = FFAppData.toJSON();
        try {

            if (additionalParams != null) {

                for (Map.Entry<String, String> stringStringEntry : additionalParams.entrySet()) {
                    json.put(stringStringEntry.getKey(), stringStringEntry.getValue());
                }

            } else {

                json.put("clientUuid", currentUserInfo.getClientId());
                json.put("sessionKey", currentUserInfo.getSessionKey());
                json.put("gameId", mAccountConfig.getGameId());
            }

            // Always written after the map, so any deviceUuid in the extra params is replaced.
            json.put("deviceUuid", FFDevice.getUniquePseudoID());

            json.put("payload", String.valueOf(socialType));

            if (socialType == 20) {
                // 类型 20 对应服务器端的 bindType 101
                json.put("bindType", 101);
            } else {
                // 对于其他的登录方式,默认传递的bindType 等同于 social type
                json.put("bindType", socialType);
            }

            if (socialType == 101) {
                // 短信对应的验证码的请求类型为 SMSType.BIND_PHONE
                json.put("msgType", SMSType.BIND_PHONE.getType());
            } else {
                // 对于其他类型,默认传递的msgType 等同于 social type
                json.put("msgType", socialType);
            }

            // A null socialUser throws here. The error is caught, and the request is returned
            // without accessToken and bindData.
            json.put("accessToken", socialUser.token);

            // Only type 11 sends the social user's code field.
            if (socialType == 11) {
                json.put("code", socialUser.code);
            }

            JSONObject bindInfo = new JSONObject();
            bindInfo.put("id", socialUser.id);
            bindInfo.put("name", socialUser.name);
            bindInfo.put("email", socialUser.email);
            bindInfo.put("avatar", socialUser.avatar);
            json.put("bindData", bindInfo);

        } catch (Throwable ignored) {

        }

        return json;
    }

    /**
     * Turns a success reply's data object into a user: ids, session key, creation time, client id,
     * new flag, and game server host, port and status, then the list of bound accounts. The client
     * id is also passed to FFUtils as the device UUID.
     */
    private FFUserInfo createSuccessfullyLoggedInUserInfo(Context context, String rawDataJsonString, FFSocialUser socialUser) {

        LogUtil.d(TAG, "createSuccessfullyLoggedInUserInfo(...) called with rawDataJsonString: " + rawDataJsonString);

        // 用户数据直接存储本地
        FFUserInfo userInfo = new FFUserInfo();
        JSONObject jo;
        try {
            jo = new JSONObject(rawDataJsonString);
            userInfo.setUserId(jo.optString("userId"));
            userInfo.setSessionKey(jo.optString("sessionKey"));
            // Absent fields give 0, an empty host or port, status 0 and a new flag of false.
            userInfo.setUserIdCreateTs(jo.has("createTimeMs") ? jo.optLong("createTimeMs") : 0L);
            userInfo.setClientId(jo.optString("clientUuid"));
            userInfo.setNew(jo.has("new") && jo.optBoolean("new"));

            FFUserInfo.FFGameParams gameParams = new FFUserInfo.FFGameParams();
            gameParams.setHost(jo.has("serverHost") ? jo.optString("serverHost", "") : "");
            gameParams.setPort(jo.has("serverPort") ? jo.optString("serverPort", "") : "");
            gameParams.setStatus(jo.has("serverStatus") ? jo.optInt("serverStatus", 0) : 0);
            userInfo.setGameParams(gameParams);

            FFUtils.setDeviceUuid(context, userInfo.getClientId());

        } catch (Throwable e) {
            // If the data is not valid JSON, the empty or partly filled user is still saved and
            // marked logged in, and the bind list is skipped.
            LogUtil.e(TAG, "createSuccessfullyLoggedInUserInfo(...) executed with error: " + e);
            saveLocalUserInfo(context, userInfo);
            isLoggedIn = true;
            isOfflineLogin = false;
            return userInfo;
        }

        try {
            JSONArray bindInfoArray = jo.optJSONArray("bindInfos");
            if (bindInfoArray != null && bindInfoArray.length() > 0) {

                JSONObject tempJsonObject;
                JSONObject bindDataObject;
                FFSocialUser tempSocialUser;
                int bindType;

                for (int i = 0; i < bindInfoArray.length(); i++) {

                    // Each entry is parsed again from its string form. A bad entry throws to the
                    // outer catch, so the remaining entries are skipped while those already added
                    // stay.
                    tempJsonObject = new JSONObject(bindInfoArray.get(i).toString());

                    bindType = tempJsonObject.optInt("bindType");
                    // 防止bindData字段没有的情况
                    if ((bindDataObject = tempJsonObject.optJSONObject("bindData")) == null) {
                        continue;
                    }
                    tempSocialUser = new FFSocialUser();
                    tempSocialUser.id = bindDataObject.optString("id");
                    tempSocialUser.name = bindDataObject.optString("name");
                    tempSocialUser.email = bindDataObject.optString("email");
                    tempSocialUser.avatar = bindDataObject.optString("avatar");

                    // When the pending social user's type matches, its name, email and avatar
                    // replace the server's values. Its token is copied onto every entry, matching
                    // or not.
                    if (socialUser != null && bindType == socialUser.type) {
                        tempSocialUser.name = socialUser.name;
                        tempSocialUser.email = socialUser.email;
                        tempSocialUser.avatar = socialUser.avatar;
                    }

                    if (socialUser != null) {
                        tempSocialUser.token = socialUser.token;
                    }

                    userInfo.setBindInfo(bindType, tempSocialUser);
                }
            }
        } catch (Throwable ignored) { // pass

        }

        // 设置登录后，保存用户信息，方便下次启动直接读取使用
        saveLocalUserInfo(context, userInfo);

        isLoggedIn = true;
        isOfflineLogin = false;

        return userInfo;
    }

    /**
     * listener is typed Object and cast per operation: 5, 6 and 8 need a GlobalAccountListener,
     * and 10 needs an AccountListener. Operation 3 ignores code and message and runs the offline
     * fallback, and any other operation does nothing.
     */
    private void handleRelateSocialOperateFailed(Activity activity, int operate, int code, String message, FFSocialUser socialUser, boolean retainBind, int socialType, Object listener) {
        if (listener == null) {
            return;
        }

        FFUserInfo userInfo = new FFUserInfo();
        // The user sent back holds only the attempted binding, so listeners can tell which social
        // account failed.
        userInfo.setBindInfo(socialType, socialUser);

        switch (operate) {
            case 8:
                ((GlobalAccountListener) listener).onUnbindFinish(code, message, userInfo);
                break;
            case 6:
                ((GlobalAccountListener) listener).onBindFinish(code, message, userInfo);
                break;
            case 5:
                ((GlobalAccountListener) listener).onSwitchAccountFinish(code, message, userInfo);
                break;
            case 10:
                // getCurrentUserInfo never returns null, so these checks always pick the current
                // ids, which are empty until a login fills them.
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_auth_unbind, CpsAccount.BI_CPS_SOURCE,
                        CpsAccount.BI_PASSPORT_state_serververify, String.valueOf(code), message, getCurrentUserInfo() != null ? getCurrentUserInfo().getUserId() : "", getCurrentUserInfo() != null ? getCurrentUserInfo().getClientId() : "", "2.11.5");
                ((AccountListener) listener).onLoginFinish(code, message, userInfo);
                break;
            case 3:
                handleOfflineLogin(activity, (AccountListener) listener);
                break;
        }
    }
}
