/*
 * Acts as the single entry point a game calls into, holding one shared instance that forwards
 * login, account, real-name, payment, ads, store review, customer service, tracking, update and
 * lifecycle calls to PluginManager and its plugins. Plugin results come back through the public
 * callback fields (system, passport, pay, store view, ads), and most of them are re-posted onto
 * the main looper through mainHandler before the callback fires. init must run first, with the
 * system, passport and pay callbacks already assigned. In "v2" mode it calls a bootstrap endpoint
 * and retries every two seconds until that succeeds, and only then runs the core step that reports
 * onInitSuccess. The Activity passed to init is kept and reused later by real-name, the retry
 * toast and the update fallback.
 */
package com.drataro.commonsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.bean.WalleUserData;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.bi.WalleBIManager;
import com.drataro.commonsdk.common.SdkConfig;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.listener.WalleAntiAddictListener;
import com.drataro.commonsdk.net.ApiException;
import com.drataro.commonsdk.net.ApiUtils;
import com.drataro.commonsdk.net.HttpCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.utils.DeviceUtils;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.MetaDataUtils;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.commonsdk.utils.ToastUtils;
import com.drataro.core.account.AccountServiceImpl;
import com.drataro.core.account.ChannelRealNameBean;
import com.drataro.core.bean.request.AccountType;
import com.drataro.core.bean.server.ServerChannelVerifyResult;
import com.drataro.core.bean.server.ServerInitResponse;
import com.drataro.core.bean.server.WalleInitResult;
import com.drataro.core.database.PaymentOrderDBManager;
import com.drataro.core.download.UpdateApkManager;
import com.drataro.core.download.UpdateInfo;
import com.drataro.core.download.UpdateListener;
import com.drataro.core.interf.WalleAdsCallback;
import com.drataro.core.interf.WallePassportCallback;
import com.drataro.core.interf.WallePayCallback;
import com.drataro.core.interf.WalleStoreViewCallback;
import com.drataro.core.interf.WalleSystemCallback;
import com.drataro.core.interf.WalleUpdateCallback;
import com.drataro.core.track.TrackPassportBean;
import com.drataro.core.track.TrackUtils;
import com.drataro.core.utils.ApiConfig;
import com.drataro.core.utils.CacheManager;
import com.drataro.core.utils.HttpUtils;
import com.drataro.core.utils.PluginManager;
import com.drataro.core.view.LoadingManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class WalleSDK {
    /**
     * Written under the class lock in getInstance and read without it; volatile makes the fully
     * built instance visible to other threads in the double-checked pattern.
     */
    private volatile static WalleSDK instance;
    /**
     * Replaced on every init call, even one rejected as already initializing. It is used later by
     * startRealName, initSdkServer, the retry toast, initSdkCore and as the fallback Activity in
     * updateApk.
     */
    private Activity mActivity;
    /**
     * Counts bootstrap failures in a row. It is reset to zero only when the server returns code 0
     * with data, and it drives a toast on every third failure.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0);
    private static final long RETRY_DELAY_MS = 2000;
    /**
     * True from the first bootstrap request until the posted core step has run; while it is true,
     * further init calls return right after storing the activity. The non-"v2" path never sets it
     * and only clears it.
     */
    private volatile boolean initializing = false;
    /**
     * Read once when the instance is built. Only the exact value "v2" selects the server bootstrap
     * path in init; anything else, including null, goes straight to the core step.
     */
    private final String sdkVersion;

    public WalleOrderInfo walleOrder;
    public WalleSystemCallback walleSystemListener;
    public WallePassportCallback wallePassportCallback;
    public WallePayCallback wallePayCallback;
    public WalleStoreViewCallback storeViewCallback;
    /**
     * Has a default no-op implementation, so showRewardedAd can call it without a null check; the
     * game may replace it. The other callback fields start as null.
     */
    public WalleAdsCallback walleAdsCallback = new WalleAdsCallback() {
        @Override
        public void onRewardClose(boolean isReward) {
            Logger.i("onRewardClose默认空实现");
        }

        @Override
        public void onAdLoadSuccess() {
            Logger.i("onAdLoadSuccess默认空实现");
        }
    };

    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread in posting
     * order; callbacks to the game are delivered through it.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());


    private WalleSDK() {
        sdkVersion = MetaDataUtils.getAppMetaDataString("FF_SDK_VERSION_CODE");
    }


    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static WalleSDK getInstance() {

        if (instance == null) {
            synchronized (WalleSDK.class) {
                if (instance == null) {
                    instance = new WalleSDK();
                }
            }
        }

        return instance;
    }

    public void showPrivacyDialog(final Activity activity, final StatusCallback statusCallback){
        PluginManager.getInstance().showPrivacy(activity, statusCallback);
    }
    
    /**
     * Order matters here: the three callbacks are checked before any setup. The stale APK cleanup,
     * the payment order database and the PluginManager setup then run before either init path,
     * because both paths later reach plugins.
     */
    public void init(Activity activity, String configParams) {
        this.mActivity = activity;
        // Returns before any setup, so a second call made during a bootstrap retry loop starts no
        // parallel request; mActivity has already been replaced at this point.
        if (initializing) {
            Logger.i("正在初始化...");
            return;
        }
        // Checked up front because init results and later results are delivered through these
        // fields without null checks. storeViewCallback is not required, since showStoreReview
        // checks it itself.
        if (walleSystemListener == null || wallePassportCallback == null || wallePayCallback == null) {
            Logger.i("客户端未实例化接口");
            return;
        }

        // 检查是否有在后台成功下载完成，并且没安装的新版本安装包文件，如有，则尝试将其删除
        UpdateApkManager.tryToClearHistoryDownloadedApkFiles(activity);

        // 初始化付费订单数据库
        PaymentOrderDBManager.getInstance().createDbHelper(activity.getApplicationContext());

        // 初始化插件管理类
        PluginManager.getInstance().init(activity);

        //区分SDK1.0和2.0初始化
        if (TextUtils.equals(sdkVersion, "v2")) {
            SdkConfig sdkConfig = SdkConfigManager.getInstance().getSdkConfig();
            try {
                JSONObject configObject = new JSONObject(configParams);
                // Only "pubKey" is read from configParams. A missing key, or configParams that is
                // not JSON, throws JSONException; that is only logged and toasted, and the
                // bootstrap below still starts without a new key being set.
                sdkConfig.setPubKey(configObject.getString("pubKey"));
            } catch (JSONException e) {
                Logger.e("初始化参数pubKey解析错误");
                ToastUtils.showToast("pubKey参数解析异常");
            }
            initSdkServer();
        } else {

            initSdkCore();
        }
    }

    /**
     * The plugin result is re-posted to the main thread. Any nonzero plugin code reaches the game
     * as -1, while the original code and message go to the tracking event. The tracked source
     * comes from the returned user's login type, which the failure branch reads only when a user
     * is present.
     */
    public void login(Activity activity) {
        Logger.i("WalleSDK#login(...) called");
        PluginManager.getInstance().login(activity, (code, msg, userInfo) -> {
            mainHandler.post(() -> {
                if (code == 0) {
                    wallePassportCallback.onLoginFinish(0,msg,userInfo);

                    TrackUtils.reportPassport(new TrackPassportBean()
                            .setCpsSubEvent(TrackUtils.SUB_EVENT_LOGIN)
                            .setCpsState(TrackUtils.STATE_FINISH_SUCCESS)
                            .setCpsSource(AccountType.getByCode(userInfo.getLoginType()).getValue())
                            .setCpsCode("0"));
                } else {
                    wallePassportCallback.onLoginFinish(-1,msg,userInfo);

                    TrackPassportBean trackPassportBean = new TrackPassportBean()
                            .setCpsSubEvent(TrackUtils.SUB_EVENT_LOGIN)
                            .setCpsState(TrackUtils.STATE_FINISH_FAILED)
                            .setCpsCode(String.valueOf(code))
                            .setCpsMsg(msg);
                    if (userInfo != null) {
                        trackPassportBean.setCpsSource(AccountType.getByCode(userInfo.getLoginType()).getValue());
                    }
                    TrackUtils.reportPassport(trackPassportBean);
                }
            });
        });
    }

    /**
     * The plugin's success flag is ignored; the game always receives onLogout with an empty
     * string, on whatever thread the plugin calls back.
     */
    public void logout() {
        PluginManager.getInstance().logout(new StatusCallback() {
            @Override
            public void onFinished(boolean success) {
                wallePassportCallback.onLogout("");
            }
        });
    }

    /**
     * Same mapping as login (0 stays 0, any other code becomes -1), but the tracked source comes
     * from the requested switchType, not from the returned user.
     */
    public void switchAccount(int switchType) {
        PluginManager.getInstance().switchAccount(switchType, (code, msg, userInfo) -> {
            mainHandler.post(() -> {
                if (code == 0) {
                    wallePassportCallback.onSwitchAccountFinish(0, msg, userInfo);

                    TrackUtils.reportPassport(new TrackPassportBean()
                            .setCpsSubEvent(TrackUtils.SUB_EVENT_SWITCH_ACOUNT)
                            .setCpsState(TrackUtils.STATE_FINISH_SUCCESS)
                            .setCpsSource(AccountType.getByCode(switchType).getValue())
                            .setCpsCode("0"));
                } else {
                    wallePassportCallback.onSwitchAccountFinish(-1, msg, userInfo);

                    TrackUtils.reportPassport(new TrackPassportBean()
                            .setCpsSubEvent(TrackUtils.SUB_EVENT_SWITCH_ACOUNT)
                            .setCpsState(TrackUtils.STATE_FINISH_FAILED)
                            .setCpsSource(AccountType.getByCode(switchType).getValue())
                            .setCpsCode(String.valueOf(code))
                            .setCpsMsg(msg));
                }
            });
        });
    }

    /**
     * Same shape as switchAccount: the plugin result is posted to the main thread and collapsed to
     * 0 or -1 for the game. It is tracked with the requested socialType as the source, plus the
     * raw code and message on failure.
     */
    public void bindAccount(int socialType) {
        PluginManager.getInstance().bindAccount(socialType, new ResultCallback<WalleUserInfo>() {
            @Override
            public void callback(int code, String msg, WalleUserInfo userInfo) {
                mainHandler.post(() -> {
                    if (code == 0) {
                        WalleSDK.this.wallePassportCallback.onBindAccountFinish(0, msg, userInfo);

                        TrackUtils.reportPassport(new TrackPassportBean()
                                .setCpsSubEvent(TrackUtils.SUB_EVENT_BIND_ACOUNT)
                                .setCpsState(TrackUtils.STATE_FINISH_SUCCESS)
                                .setCpsSource(AccountType.getByCode(socialType).getValue())
                                .setCpsCode("0"));
                    } else {
                        WalleSDK.this.wallePassportCallback.onBindAccountFinish(-1, msg, userInfo);

                        TrackUtils.reportPassport(new TrackPassportBean()
                                .setCpsSubEvent(TrackUtils.SUB_EVENT_BIND_ACOUNT)
                                .setCpsState(TrackUtils.STATE_FINISH_FAILED)
                                .setCpsSource(AccountType.getByCode(socialType).getValue())
                                .setCpsCode(String.valueOf(code))
                                .setCpsMsg(msg));
                    }
                });
            }
        });
    }

    /**
     * Types 1 and 3 first save the role on the server, type 2 opens the real-name page directly,
     * and any other type does nothing and never calls back. hasCallback is created per call and
     * shared with startRealName, so onIdVerifySuccess fires at most once. Every path that calls
     * back reports success with code 0, whatever the server or page result was.
     */
    public void overseasIdVerify(int type, WalleRoleInfo roleInfo) {
        Logger.i("WalleSDK 2.0 overseasIdVerify: " + type + " - " + roleInfo);
        final AtomicBoolean hasCallback = new AtomicBoolean(false);
        SdkConfig sdkConfig = SdkConfigManager.getInstance().getSdkConfig();
        SdkConfig.GameConfig gameConfig = sdkConfig.getGameConfig();
        int loginType = CacheManager.getInstance().getUserInfo().getLoginType();

        if (type == 1 || type == 3) {
            // 先上报角色信息，再根据服务端结果决定是否执行实名流程
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sessionKey", CacheManager.getInstance().getUserInfo().getSessionKey());
                // The game ID, channel ID and login type are combined into one expression and
                // parsed as a long. If the result is not a valid long, NumberFormatException goes
                // to the catch below, which reports success without saving anything.
                jsonObject.put("appId", Long.parseLong(gameConfig.getGameId() + gameConfig.getChannelId() + loginType));
                jsonObject.put("serverId", roleInfo.getServerId());
                jsonObject.put("serverName", roleInfo.getServerName());
                jsonObject.put("characterId", roleInfo.getRoleId());
                jsonObject.put("characterName", roleInfo.getRoleName());

                AccountServiceImpl accountService = new AccountServiceImpl();
                accountService.saveRoleInfo(jsonObject, new ResultCallback<JSONObject>() {
                    @Override
                    public void callback(int code, String message, JSONObject data) {
                        // Type 1 decides by the server result; type 3 only reports the role and
                        // always answers with success.
                        if (type == 1) {
                            boolean needVerify = false;
                            // Verification is needed only when the save succeeded and the response
                            // field equals 0. A failed save, a missing field or a parse error
                            // leaves needVerify false, so the game gets success without the page.
                            // For example, code 0 with field 0 opens the page, while code 0 with
                            // field 1, or code 5, calls back at once.
                            if (code == 0) {
                                try {
                                    needVerify = (data.getInt("funtapCheckResult") == 0);
                                } catch (Exception e) {
                                    Logger.e("saveRoleInfo回调数据解析异常： " + e);
                                }
                            }
                            if (needVerify) {
                                Logger.i("检测到用户登录时未实名，开始执行实名流程");
                                startRealName(roleInfo, hasCallback);

                            } else {
                                Logger.i("检测到当前渠道不需要实名或者用户已经实名，直接回调客户端");
                                if (hasCallback.compareAndSet(false, true)) {
                                    mainHandler.post(() -> WalleSDK.this.wallePassportCallback.onIdVerifySuccess(0, ""));
                                }
                            }
                        } else {
                            Logger.i("创角时调用实名上报，此时不执行实名流程");
                            if (hasCallback.compareAndSet(false, true)) {
                                mainHandler.post(() -> WalleSDK.this.wallePassportCallback.onIdVerifySuccess(0, ""));
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while building the request, or thrown by the save call itself,
                // lands here and still reports success to the game.
                Logger.e("WalleSDK overseasIdVerify exception: " + e);
                if (hasCallback.compareAndSet(false, true)) {
                    mainHandler.post(() -> WalleSDK.this.wallePassportCallback.onIdVerifySuccess(0, ""));
                }
            }

        } else if (type == 2) {
            // 直接弹出实名页
            Logger.i("用户打开了实名页面，开始执行实名流程");
            // Posted to the main thread because startRealName opens the page through the plugin
            // using mActivity.
            mainHandler.post(()->{startRealName(roleInfo, hasCallback);});
        }
    }

    /**
     * Builds the request from the cached user, the cached channel verify result (for the target
     * URL) and the given role, with a fixed platform constant and the user's login type. The
     * page's finished flag is ignored; the shared hasCallback alone decides whether
     * onIdVerifySuccess(0, "") is posted.
     */
    private void startRealName(WalleRoleInfo roleInfo, AtomicBoolean hasCallback) {
        ServerChannelVerifyResult channelVerifyResult = CacheManager.getInstance().getChannelVerifyResult();
        ChannelRealNameBean channelRealNameBean = new ChannelRealNameBean();
        channelRealNameBean.setUserId(CacheManager.getInstance().getUserInfo().getUserId());
        channelRealNameBean.setTargetUrl(channelVerifyResult.getFuntapUserInfoUrl());
        channelRealNameBean.setServerId(roleInfo.getServerId());
        channelRealNameBean.setServerName(roleInfo.getServerName());
        channelRealNameBean.setRoleId(roleInfo.getRoleId());
        channelRealNameBean.setRoleName(roleInfo.getRoleName());
        channelRealNameBean.setPlatformId(ChannelRealNameBean.Platform.FUNTAP);
        channelRealNameBean.setLoginTypeNumber(CacheManager.getInstance().getUserInfo().getLoginType());
        PluginManager.getInstance().startRealName(mActivity, channelRealNameBean, new StatusCallback() {
            @Override
            public void onFinished(boolean success) {
                if (hasCallback.compareAndSet(false, true)) {
                    mainHandler.post(() -> WalleSDK.this.wallePassportCallback.onIdVerifySuccess(0, ""));
                }
            }
        });
    }


    /**
     * Stores the role as the shared WalleRoleInfo instance and in CacheManager first, reports
     * activation, and then hands the role to the plugins on the UI thread of the given activity.
     */
    public void enterGame(Activity activity, WalleRoleInfo roleInfo) {
        Logger.i("WalleSDK 2.0 enterGame: " + roleInfo);

        WalleRoleInfo.setInstance(roleInfo);
        CacheManager.getInstance().cacheRoleInfo(roleInfo);
        //激活上报
        TrackUtils.reportActivate();

        activity.runOnUiThread(() -> PluginManager.getInstance().enterGame(roleInfo));
    }

    public void getProductDetailsList(String productIds) {
        Logger.i("WalleSDK 2.0 getProductDetailsList");
        // The plugin's code, message and product list are posted to the main thread and passed to
        // onLocalizedProducts unchanged; productIds is forwarded as the raw string.
        PluginManager.getInstance().getProductDetailsList(productIds, new ResultCallback<List<WallePayInfo>>() {
            @Override
            public void callback(int code, String msg, List<WallePayInfo> data) {
                mainHandler.post(() -> WalleSDK.this.wallePayCallback.onLocalizedProducts(code, msg, data));
            }
        });
    }

    /**
     * The plugin call itself is posted to the main thread, so pay returns at once and the purchase
     * starts on the UI thread. The result is posted again, so onPayFinish also runs there with the
     * plugin's code unchanged.
     */
    public void pay(WallePayInfo payInfo) {
        Logger.i("WalleSDK 2.0 pay");
        mainHandler.post(() -> {
            PluginManager.getInstance().pay(payInfo, new ResultCallback<WalleOrderInfo>() {
                @Override
                public void callback(int code, String msg, WalleOrderInfo orderInfo) {
                    mainHandler.post(() -> {
                        WalleSDK.this.wallePayCallback.onPayFinish(code, msg, orderInfo);
                    });
                }
            });
        });
    }

    public void exit() {
        // A true first value from the plugin maps to onExitSuccess and false maps to onCustomExit;
        // both are posted to the main thread, and msg and data are not used.
        PluginManager.getInstance().exit((isOpenCustomView, msg, data) -> {
            if (isOpenCustomView) {
                mainHandler.post(() -> WalleSDK.this.walleSystemListener.onExitSuccess());
            } else {
                mainHandler.post(() -> WalleSDK.this.walleSystemListener.onCustomExit());
            }
        });
    }


    /**
     * Calls the listener synchronously on the caller's thread with code 0 and an empty message,
     * whatever the event code is.
     */
    public void payCheck(String eventCode, WalleAntiAddictListener listener) {
        listener.onPayCheckCallback(0, "");
    }

    /**
     * 显示应用内评价框
     */
    public void showStoreReview() {
        // The result becomes "1" for success and "0" otherwise. When storeViewCallback is null the
        // result is dropped and nothing is posted.
        PluginManager.getInstance().showStoreReview(new StatusCallback() {
            @Override
            public void onFinished(boolean success) {
                if (WalleSDK.this.storeViewCallback != null) {
                    mainHandler.post(() -> {
                        WalleSDK.this.storeViewCallback.onStoreReviewResult(success ? "1" : "0");
                    });
                }
            }
        });
    }

    public void showStoreDetails() {
        PluginManager.getInstance().getStoreViewPlugin().showStoreDetails((isSuccess) -> {

        });
    }

    public void setTopicEvent(boolean isDeveloperLog, String topicId){

    }

    /**
     * This method and TrackEvent forward straight to WalleBIManager, a path separate from the
     * plugin-based track below.
     */
    public void setTracerUserId(int type, String userId) {
        WalleBIManager.getInstance().setTracerUserId(type, userId);
    }

    public void TrackEvent(int type, String eventName, String eventJson) {
        WalleBIManager.getInstance().TrackEvent(type, eventName, eventJson);
    }

    /**
     * eventJson is parsed by Gson into a map; Gson returns null for null input, so a null
     * eventJson passes a null map on. The type picks the target: 1, 2 and 99 each go to one named
     * plugin, 0 and 5 share a branch that chooses between two names, and 100 goes to PluginManager
     * itself. Every other type falls back to the same plugin as 0, so type 7 is handled exactly
     * like type 0.
     */
    public void track(int type, String eventName, String eventJson) {
        // 注意：这里的eventJson可能是null
        Logger.i("WalleSDK 2.0 track");


        try {
            Gson gson = new Gson();
            // Gson reads JSON numbers into Object values as Double, so an integer such as 3
            // reaches the plugin as 3.0.
            HashMap<String, Object> map = gson.fromJson(eventJson, new TypeToken<HashMap<String, Object>>() {
            }.getType());

            switch (type) {
                case 1:
                    //firebase
                    PluginManager.getInstance().getTrackPluginByName("FirebasePlugin").track(eventName, map);
                    break;

                case 0:
                    //ta
                case 5:
                    //巨量
                    PluginManager.getInstance().getTrackPluginByName(type == 0 ? "ThinkingDataPlugin" : "JuLiangPlugin").track(eventName, map);
                    break;

                case 2:
                    //afl
                    PluginManager.getInstance().getTrackPluginByName("AppsFlyerPlugin").track(eventName, map);
                    break;

                case 99:
                    //bugly
                    PluginManager.getInstance().getTrackPluginByName("BuglyPlugin").track(eventName, map);
                    break;

                case 100:
                    PluginManager.getInstance().track(eventName, map);
                    break;

                default:
                    //其他类型默认走ta
                    PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").track(eventName, map);
                    break;
            }
        } catch (Exception e) {
            // Any parse or dispatch exception is only logged with the type, name and raw JSON; the
            // caller gets no signal.
            Logger.e("报送异常：type = " + type + ", eventName = " + eventName + ", eventData = " + eventJson + "\n" + e);
        }

    }

    /**
     * This and every tka method below forward unchanged to the same named track plugin that type 0
     * uses in track, looking it up again on each call.
     */
    public void tkaUserSet(String eventJson) {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaUserSet(eventJson);
    }

    public void tkaUserSetOnce(String eventJson) {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaUserSetOnce(eventJson);
    }

    public void tkaUserAdd(String eventJson) {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaUserAdd(eventJson);
    }

    public void tkaSetSuperProperties(String eventJson) {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaSetSuperProperties(eventJson);
    }

    public void tkaSetDynamicSuperProperties(HashMap<String, Object> dynamicSuperProperties) {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaSetDynamicSuperProperties(dynamicSuperProperties);
    }

    public void tkaSetDistinctId(String id) {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaSetDistinctId(id);
    }

    /**
     * Returns whatever the plugin returns; no fallback value is supplied here.
     */
    public String tkaGetDistinctId() {
        return PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaGetDistinctId();
    }

    public void tkaLogout() {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaLogout();
    }

    public void tkaUnsetSuperProperty(String superPropertyName) {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaUnsetSuperProperty(superPropertyName);
    }

    public void tkaClearSuperProperties() {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaClearSuperProperties();
    }

    public void tkaTimeEvent(String eventName) {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaTimeEvent(eventName);
    }

    public void tkaUserUnset(String[] properties) {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaUserUnset(properties);
    }

    public void tkaFlush() {
        PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaFlush();
    }

    public String tkaGetPresetProperties() {
        return PluginManager.getInstance()
                .getTrackPluginByName("ThinkingDataPlugin")
                .tkaGetPresetProperties();
    }

    public void resetUMP() {
        PluginManager.getInstance().resetUMP();
    }

    /**
     * 判断是否有奖励广告可观看
     */
    public boolean isRewardedAdReady() {
        // Readiness is read from PluginManager directly, not from a named ad plugin.
        return PluginManager.getInstance().isReady();
    }

    /**
     * 播放奖励广告
     */
    public void showRewardedAd() {
        // The plugin's finished flag is passed to onRewardClose as the reward result on the main
        // thread; if the game never replaced walleAdsCallback, the default no-op receives it.
        PluginManager.getInstance().showAd(new StatusCallback() {
            @Override
            public void onFinished(boolean success) {
                mainHandler.post(() -> {
                    WalleSDK.this.walleAdsCallback.onRewardClose(success);
                });
            }
        });
    }

    /**
     * Unlike showCustomerService, this calls the plugin directly on the caller's thread without
     * posting to the main thread.
     */
    public void showAIHelp(String uid){
        PluginManager.getInstance().getCustomerServicePlugin().showCustomerService(uid);
    }

    /**
     * Posts to the main thread before opening the customer service plugin, so this method can be
     * called from any thread.
     */
    public void showCustomerService(String uid) {
        Logger.i("WalleSDK 2.0 showAiHelp: " + uid);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PluginManager.getInstance().getCustomerServicePlugin().showCustomerService(uid);
            }
        });
    }

    public void updateUserInfo(String userInfo) {
        PluginManager.getInstance().getCustomerServicePlugin().updateUserInfo(userInfo);
    }

    public void resetUserInfo() {
        PluginManager.getInstance().getCustomerServicePlugin().resetUserInfo();
    }

    public void startUnreadMessageCountPolling() {
        PluginManager.getInstance().getCustomerServicePlugin().startUnreadMessageCountPolling();
    }

    /**
     * Activity 生命周期
     * @param savedInstanceState
     * @param activity
     */
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        // Each Activity lifecycle method here forwards its arguments one to one to the matching
        // PluginManager method.
        PluginManager.getInstance().onCreate(savedInstanceState, activity);
    }

    public void onStart(Activity activity) {
        PluginManager.getInstance().onStart(activity);
    }

    public void onRestart() {
        PluginManager.getInstance().onRestart();
    }

    public void onResume() {
        PluginManager.getInstance().onResume();
    }

    public void onPause() {
        PluginManager.getInstance().onPause();
    }

    public void onStop() {
        PluginManager.getInstance().onStop();
    }

    public void onSaveInstanceState(Bundle outState) {
        PluginManager.getInstance().onSaveInstanceState(outState);
    }

    public void onDestroy() {
        PluginManager.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        PluginManager.getInstance().onNewIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        PluginManager.getInstance().onConfigurationChanged(newConfig);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PluginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PluginManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * App 生命周期
     * @param application
     */
    public void onAppCreate(Application application) {
        // The app-level hooks forward to PluginManager. onAppAttachBaseContext and
        // onAppConfigurationChanged drop the application argument and pass only base or newConfig.
        PluginManager.getInstance().onAppCreate(application);
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        PluginManager.getInstance().onAttachBaseContext(base);
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        PluginManager.getInstance().onAppConfigurationChanged(newConfig);
    }

    public void onAppTerminate() {
        PluginManager.getInstance().onAppTerminate();
    }

    /**
     * 2.0的初始化流程，先调用服务端接口
     */
    private void initSdkServer() {
        // Sends the device UUID to the bootstrap endpoint while a loading view covers mActivity.
        // Success means code 0 with non-null data: the retry count is reset, the core step is
        // posted, and the session ID and key from the response are stored. Any other code, a parse
        // error or a network failure schedules another attempt.
        JSONObject jsonObject = new JSONObject();
        try {
            String deviceId = UUIDUtils.getDeviceUUID(mActivity);
            jsonObject.put("deviceId", deviceId);
        }catch (JSONException e){
            Logger.e("获取deviceId异常：" + e);
        }

        // Set here rather than in init, so each retry re-enters with the flag already true; only
        // the core step clears it.
        initializing = true;
        LoadingManager.show(mActivity, "");

        HttpUtils.getInstance().post(ApiConfig.getInstance().authBootstrap(), jsonObject, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Hidden in both outcomes; the next retry shows it again when initSdkServer runs.
                LoadingManager.hide();
                try {
                    Gson gson = new Gson();
                    ServerInitResponse response = gson.fromJson(result, ServerInitResponse.class);
                    // Both conditions are needed, because getData() is dereferenced right after
                    // for the session ID and key.
                    if (response.getCode() == 0 && response.getData() != null) {
                        Logger.i("服务端初始化成功:\n" + response.toString());
                        retryCount.set(0);
                        // 这里要调SDK核心初始化，核心初始化是以服务器初始化成功返回为前提的
                        initSdkCore();
                        // 初始化成功后，将服务端返回的ID和Key记录
                        ApiUtils.updateSession(response.getData().getSessionId(), response.getData().getSessionKey());
                    } else {
                        retryInitializationUntilSuccess();
                    }
                } catch (Exception e) {
                    Logger.e("服务端初始化结果解析异常:\n" + result);
                    retryInitializationUntilSuccess();
                }

            }

            @Override
            public void onFailure(ApiException e) {
                LoadingManager.hide();
                Logger.e("初始化失败：" + e.getMessage());
                retryInitializationUntilSuccess();
            }
        });

    }


    /**
     * 初始化（不停下重试）
     */
    private void retryInitializationUntilSuccess() {
        // Always schedules another initSdkServer two seconds later. A toast appears on failures 3,
        // 6, 9 and so on: attempt 4 gives 4 % 3 = 1, so no toast, while attempt 6 gives 0 and
        // shows one.
        int attempts = retryCount.incrementAndGet(); // 线程安全地增加重试次数
        if (attempts >= 3 && attempts % 3 == 0) {
            mainHandler.post(() -> ToastUtils.showToast(mActivity.getResources().getString(R.string.wal_text_init_failed)));
        }
        mainHandler.postDelayed(() -> initSdkServer(), RETRY_DELAY_MS);
    }

    /**
     * Posted to the main thread, so onInitSuccess always runs there. It prepares app data from
     * mActivity and fills the result from the game config and device info. initializing is cleared
     * only after the callback, so on the server path an init call made inside onInitSuccess is
     * still rejected.
     */
    private void initSdkCore() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkConfig sdkConfig = SdkConfigManager.getInstance().getSdkConfig();
                SdkConfig.GameConfig gameConfig = sdkConfig.getGameConfig();

                WalleAppData.getInstance().initData(mActivity);
                WalleInitResult walleInitResult = new WalleInitResult();
                walleInitResult.setChannelId(gameConfig.getChannelId());
                walleInitResult.setChannelName(gameConfig.getChannel());
                walleInitResult.setDebug(gameConfig.isDebug());
                walleInitResult.setDeviceId(UUIDUtils.getDeviceUUID(mActivity.getApplicationContext()));
                walleInitResult.setSystemCountry(DeviceUtils.getCountry(mActivity.getApplicationContext()));
                walleInitResult.setSystemLanguage(DeviceUtils.getLanguage(mActivity.getApplicationContext()));
                WalleSDK.this.walleSystemListener.onInitSuccess(walleInitResult);
                initializing = false;
            }
        });

    }

    /**
     * Builds a flat JSON object with gameId, channel, buildNumber, packageVersion and isDebug. The
     * build number and debug flag are turned into strings, so isDebug appears as "true" or
     * "false", not as a JSON boolean. On any exception the error is logged and an empty string is
     * returned.
     */
    public String getConfigData(Activity activity) {
        String result = "";
        try {
            JSONObject configData = new JSONObject();
            SdkConfig sdkConfig = SdkConfigManager.getInstance().getSdkConfig();
            SdkConfig.GameConfig gameConfig = sdkConfig.getGameConfig();
            configData.put("gameId", gameConfig.getGameId());
            configData.put("channel", gameConfig.getChannel());
            configData.put("buildNumber", String.valueOf(DeviceUtils.getVersionCode((activity.getApplicationContext()))));
            configData.put("packageVersion", DeviceUtils.getVersionName((activity.getApplicationContext())));
            configData.put("isDebug", String.valueOf(gameConfig.isDebug()));
            result = configData.toString();
        } catch (Exception e) {
            Logger.e("WalleSDK getConfigData异常:" + e);
        }

        Logger.i("WalleSDK getConfigData:" + result);

        return result;
    }

    /**
     * True when the cached user's login type equals type; otherwise true only if some entry in the
     * user's bind list has that type. For example, with login type 2 and binds of types 3 and 5,
     * isBound(5) is true and isBound(4) is false.
     */
    public boolean isBound(int type) {
        WalleUserInfo userInfo = CacheManager.getInstance().getUserInfo();
        Logger.d("isBound: getLoginType===" + userInfo.getLoginType() + " ;socialType=" + type);
        if (userInfo.getLoginType() == type) {
            return true;
        } else {
            List<WalleUserData> userDataList = userInfo.getBindDataList();
            for (WalleUserData userData : userDataList) {
                if (userData.getType() == type) {
                    return true;
                }
            }
        }

        return false;
    }

    public void addPayNum(String orderId) {}
    public int getChannelType(){return 0;}
    public String getClientId(){return "";}
    public String getDeviceId(){return "";}
    public String getOfflineUser(){return "";}
    public void setHeartCallback(WalleAntiAddictListener walleAntiAddictListener){}

    /**
     * Reports the start event at once, then does the rest on the main thread. The Activity comes
     * from WalleSDKApplication.getCurrent(), falling back to mActivity. Missing or invalid inputs
     * end early with code 1 to the game; otherwise UpdateApkManager runs the update and its final
     * code is both tracked and passed on.
     */
    public void updateApk(final String updateInfoJsonString, final WalleUpdateCallback callback) {
        Logger.d("updateApk(...) called with updateInfoJsonString: " + updateInfoJsonString);
        TrackUtils.reportUpdateApp(TrackUtils.STATE_START, "", "");

        mainHandler.post(() -> {
            Activity usingActivity = WalleSDKApplication.getCurrent();
            if (usingActivity == null) {
                usingActivity = mActivity;
                if (usingActivity == null) {
                    Logger.e("updateApk(...) called , failed to find the using activity instance");
                    TrackUtils.reportUpdateApp(TrackUtils.STATE_FINISH_FAILED, "-1", "usingActivity == null");

                    // The game receives code 1 while tracking records -1, so the two error codes
                    // differ for this case; invalid update data below is likewise tracked as -2
                    // but reported as 1.
                    callback.onUpdateFinished(1, "环境参数异常错误");
                    return;
                }
            }

            Logger.d("updateApk(...) called , usingActivity: " + usingActivity.getClass().getName());
            UpdateInfo updateInfo = null;
            try {
                JSONObject jsonObject = new JSONObject(updateInfoJsonString);
                // Any Throwable from JSON parsing or from building UpdateInfo leaves it null; the
                // validity check below then treats null and invalid data the same way.
                updateInfo = UpdateInfo.createUpdateInfoFromUpdateJson(jsonObject);
            } catch (Throwable e) {
                // 解析失败时 updateInfo 保持为 null，由下面的校验处理
            }

            if (updateInfo == null || !updateInfo.isUpdateDataValid()) {
                TrackUtils.reportUpdateApp(TrackUtils.STATE_FINISH_FAILED, "-2", "更新参数异常错误");

                callback.onUpdateFinished(1, "更新参数异常错误");
                return;
            }

            UpdateApkManager.update(updateInfo, usingActivity, new UpdateListener() {
                @Override
                public void onUpdateFinished(int errorCode, String errorMessage) {
                    // Code 0 is tracked as success, 2 as canceled and every other code as failed;
                    // for example errorCode 3 is tracked as failed with "3" as its code string.
                    TrackUtils.reportUpdateApp(
                            errorCode == 0 ? TrackUtils.STATE_FINISH_SUCCESS : (
                                    errorCode == 2 ? TrackUtils.STATE_FINISH_CANCELED : TrackUtils.STATE_FINISH_FAILED
                            ),
                            String.valueOf(errorCode),
                            errorMessage
                    );

                    callback.onUpdateFinished(errorCode, errorMessage);
                }

                @Override
                public void onUpdateEventReported(String state, int errorCode, String message) {
                    // Intermediate states from the manager are tracked as given and are not
                    // forwarded to the game callback.
                    TrackUtils.reportUpdateApp(state, String.valueOf(errorCode), message);
                }
            });
        });
    }
}
