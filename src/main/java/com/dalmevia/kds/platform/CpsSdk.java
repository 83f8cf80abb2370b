/*
 * Runs a game's platform SDK as a single lazy instance: it starts accounts, analytics, customer
 * service, payments and ads, and passes their results back through one CpsSDKListener. Initialize
 * must run first, because it stores the listener and config that most later methods read. Unless
 * the channel reports SDK version "v1", setup waits on a signing session key request that is
 * retried every two seconds until it succeeds. Only then does startToInitialize start the plugins
 * and report success. Payment bridges start on the first login and ad bridges on the first
 * enterGame, and each is guarded by a one-shot flag.
 */
package com.dalmevia.kds.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalmevia.kds.antiaddict.AntiAddictionManager;
import com.dalmevia.kds.core.BasePlatform;
import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.CpsSDKListener;
import com.dalmevia.kds.core.FFPlayer;
import com.dalmevia.kds.core.ZWCNServerURLs;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.ad.IAdCallback;
import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.bridges.AliPayPluginBridge;
import com.dalmevia.kds.core.bridges.CustomerServicePluginBridge;
import com.dalmevia.kds.core.bridges.DouXiaoPayPluginBridge;
import com.dalmevia.kds.core.bridges.DouXiaoPluginBridge;
import com.dalmevia.kds.core.bridges.GMAdsPluginBridge;
import com.dalmevia.kds.core.bridges.StatisticsPluginBridge;
import com.dalmevia.kds.core.bridges.TBAdsPluginBridge;
import com.dalmevia.kds.core.bridges.WXPayPluginBridge;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.listener.OnHistoryOrdersListener;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.payment.FFOrder;
import com.dalmevia.kds.core.payment.FFProduct;
import com.drataro.commonsdk.utils.sp.SharePreferenceHelper;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.AppUtil;
import com.dalmevia.kds.core.utils.ClickingLimitUtil;
import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.utils.FFUtils;
import com.dalmevia.kds.core.utils.MSADeviceIdUtil;
import com.dalmevia.kds.core.utils.NotificationUtil;
import com.dalmevia.kds.core.utils.ThreadPoolManager;
import com.dalmevia.kds.core.utils.VenusConfigConverter;
import com.dalmevia.kds.global.AccountConfig;
import com.dalmevia.kds.global.CpsConfig;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.global.gdpr.CPSGdpr;
import com.dalmevia.kds.global.util.PlatformSdkUtil;
import com.dalmevia.kds.platform.pay.network.PaymentRequests;
import com.dalmevia.kds.mbi.WalleBIManager;
import com.drataro.commonsdk.network.NetworkRequests;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SPUtils;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.commonsdk.zwcnpros.listeners.UnreadMessageCountListener;
import com.drataro.commonsdk.zwcnpros.models.UserAccountInfo;
import com.drataro.core.utils.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Methods that need a current Activity take it from ActivityUtil.getAct(); a lifecycle callback
 * set in Initialize updates it on every resume.
 */
public class CpsSdk extends BasePlatform {

    private final static String TAG = "CpsSdk";

    /**
     * Volatile so the double-checked locking in getInstance never hands out an instance that is
     * not fully built.
     */
    private static volatile CpsSdk __cpsSdk;

    /**
     * Replaced with a populated CpsConfig on each Initialize; getConfig creates a default one if
     * it is read before then.
     */
    private volatile CpsConfig mConfig;

    public static volatile Application mApplication;
    private volatile CpsSDKListener mSDKListener;
    /**
     * Stays empty until initAds. An empty value matches no ad type, so the ad readiness checks
     * return false and the show calls do nothing.
     */
    private volatile String mAdType = "";
    /**
     * Counts failed session key requests in a row; the failure toast depends on it, and
     * startToInitialize and each new Initialize reset it to zero.
     */
    private int countOfInitialization = 0;
    /**
     * One-shot guard for the WXPay and AliPay bridges, set by the first login.
     */
    private volatile boolean wxAndAliPaymentsHasInitialized = false;
    /**
     * One-shot guard for ad setup, set by the first enterGame whether or not mAdType matched an ad
     * type.
     */
    private volatile boolean adsHasInitialized = false;

    public static CpsSdk getInstance() {
        // First check skips the lock once the instance exists; the second check inside the lock
        // stops two threads from both creating it.
        if (__cpsSdk == null) {
            synchronized (CpsSdk.class) {
                if (__cpsSdk == null) {
                    __cpsSdk = new CpsSdk();
                }
            }
        }
        return __cpsSdk;
    }

    private CpsSdk() {
    }

    /**
     * Returns the config made by Initialize, or a default CpsConfig when Initialize has not run
     * yet.
     */
    public CpsConfig getConfig() {
        if (mConfig == null) {
            mConfig = new CpsConfig();
        }
        return mConfig;
    }

    /**
     * Entry point, which must be called before the account, payment and ad methods. It always ends
     * with mSDKListener.onSDKInitFinish, either at once on the v1 path or after the session key
     * request succeeds.
     */
    public void Initialize(final Activity context, final String sdkConfigJson, final CpsSDKListener sdkListener) {
        Logger.d(TAG, "Initialize(...) called in the thread: [ " + Thread.currentThread().getId() + " , " + Thread.currentThread().getName() + " ]");
        SharePreferenceHelper.init(context);
        // Catches LinkageError as well as Exception, so a missing or mismatched plugin library
        // only logs, and channel config, accounts and the rest still start.
        try {
            initPluginManager(context, sdkConfigJson);
        } catch (Exception | LinkageError e) {
            Logger.e(TAG, "Walle 配置转换或插件初始化失败，继续初始化 ZW SDK：\n" + Log.getStackTraceString(e));
        }
        // CPSChannelConfig reads the same JSON, and the game id, debug and offline flags copied
        // below all come from it.
        CPSChannelConfig.getInstance().init(sdkConfigJson);
        Logger.d(TAG, "SDK Debug On : " + CPSChannelConfig.getInstance().isDebug());

        if (CPSChannelConfig.getInstance().isDebug()) {
            Logger.d(TAG, "sdkConfigJson: " + sdkConfigJson);
        }
        // The listener must be stored before CpsAccount.init and BiReportUtil get it, and before
        // any async callback that forwards events through it.
        mSDKListener = sdkListener;
        ActivityUtil.getInstance().Initialize(context, CPSChannelConfig.getInstance().isDebug());
        BiReportUtil.getInstance().initBiReportDataListener(mSDKListener);
        mConfig = new CpsConfig();
        mConfig.setDebug(CPSChannelConfig.getInstance().isDebug());
        mConfig.setGameId(CPSChannelConfig.getInstance().getGameId());
        mConfig.setOfflineEnable(CPSChannelConfig.getInstance().isOfflineEnable());

        //账号初始化
        AccountConfig accountConfig = new AccountConfig();
        // Account setup gets the same game id, offline and debug values as mConfig, so the two
        // configs agree.
        accountConfig.setGameId(CPSChannelConfig.getInstance().getGameId());
        accountConfig.setOfflineEnable(CPSChannelConfig.getInstance().isOfflineEnable());
        accountConfig.setDebug(CPSChannelConfig.getInstance().isDebug());
        CpsAccount.getInstance().init(accountConfig, mSDKListener);
        // FFAppData needs the SDK version from CpsAccount, so it can only run after
        // CpsAccount.init.
        FFAppData.initData(CPSChannelConfig.getInstance().getGameId(), CpsAccount.getInstance().getSdkVersion(), CPSChannelConfig.getInstance().getChannel());
        FFAppData.onApplicationCreate(context.getApplication());
        // A new callback object is registered on each call, so calling Initialize twice makes
        // every lifecycle event run twice.
        context.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.d(TAG, "onActivityCreated:" + activity.getComponentName().getClassName());
                // Only Activities created after initAds has set the ad type are registered with
                // the GroMore bridge; earlier Activities are not.
                if (mAdType.equals("GroMore")) {
                    GMAdsPluginBridge.getInstance().registerActivity(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Keeps ActivityUtil pointing at the resumed Activity, which the toasts, network
                // calls and bridges use later.
                ActivityUtil.getInstance().setAct(activity);
                try {
                    // Restarts the anti-addiction heartbeat on resume only if a check was already
                    // running; any error is swallowed so a resume never crashes.
                    if (AntiAddictionManager.getInstance().isExecutingAntiAddictionHeartBeatCheck) {
                        AntiAddictionManager.getInstance().startAntiAddictionHeartBeatCheck();
                    }
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

		Logger.d(TAG, "SDK Version:" + PlatformSdkUtil.getSDKVersion() + " , Env:" + CPSChannelConfig.getInstance().getEnv());
		// A channel version of "v1", in any case, skips the session key request and starts plugins
		// at once; any other value waits for the request to succeed.
		if ("v1".equalsIgnoreCase(CPSChannelConfig.getCurrentSdkVersionCode(context))) {
			Logger.w(TAG, "still using the old logic");
			startToInitialize(context);
		} else {
			// Resets the counter so a new Initialize starts its retry count from zero.
			countOfInitialization = 0;
			initSigningSessionKeyAsync();
		}
    }

    /**
     * Asks the server for a signing session key. On success it goes on to startToInitialize; on
     * failure it schedules a retry, with no upper limit on retries.
     */
    private void initSigningSessionKeyAsync() {
        Logger.d(TAG, "initSigningSessionKeyAsync() called");
        // Shows the network toast on every third retry. The first request has count 0 and shows
        // nothing; after three failures the count is 3, so the toast shows, then again at 6, 9 and
        // so on, about every six seconds plus request time.
        if (countOfInitialization >= 3 && countOfInitialization % 3 == 0) {
            ActivityUtil.getInstance().getAct().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityUtil.getInstance().getAct() , "网络异常,请确认设备网络畅通" , Toast.LENGTH_LONG).show();
                }
            });
        }
        // Reads the activity, URL, game id and public key again on each attempt, so a retry uses
        // whatever Activity is current at that moment.
        NetworkRequests.initSigningSessionKeyAsync(ActivityUtil.getInstance().getAct(), ZWCNServerURLs.getInitSessionKeyUrl(ActivityUtil.getInstance().getAct()), CPSChannelConfig.getInstance().getGameId(), "10000", CPSChannelConfig.getInstance().getGameSdkPublicKey(), new StatusCallback() {
            @Override
            public void onFinished(boolean success) {
                // A successful attempt resets the counter inside startToInitialize, and
                // onSDKInitFinish then fires.
                if (success) {
                    startToInitialize(ActivityUtil.getInstance().getAct());
                } else {
                    initSigningSessionKeyAsyncAgain();
                }
            }
        });
    }

    /**
     * Waits on a new thread so the caller's thread is not blocked, then raises the counter and
     * tries again.
     */
    private void initSigningSessionKeyAsyncAgain() {
        Logger.d(TAG, "initSigningSessionKeyAsyncAgain() called");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only cuts the wait short; the retry still happens.
                    Thread.sleep(2 * 1000L);
                } catch (Throwable ignored) {

                }
                // Raised before the retry so the toast check in initSigningSessionKeyAsync sees
                // the new count.
                ++countOfInitialization;
                initSigningSessionKeyAsync();
            }
        }).start();
    }

    /**
     * Starts the plugins in order: statistics, MBI, device ids, customer service, then the DouXiao
     * bridges. After that it reports success.
     */
    private void startToInitialize(Activity context) {
        // Clears the failure counter, so a later retry cycle starts counting from zero.
        countOfInitialization = 0;
        Logger.d(TAG, "startToInitialize(...) called");
        //BI统计
        StatisticsPluginBridge.getInstance().preInit(context.getApplication());
        StatisticsPluginBridge.getInstance().init(context);
        initMBI(ActivityUtil.getInstance().getAct());
        MSADeviceIdUtil.getInstance().getDeviceIds();
        initAIHelp(context);

        // The result of the DouXiao initialize callback is ignored, so SDK success is reported
        // even if this plugin fails.
        DouXiaoPluginBridge.getInstance().initialize(context, new HashMap<>(), new com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback() {
            @Override
            public void onFinished(boolean success) {

            }
        });

        DouXiaoPayPluginBridge.getInstance().initPay(ActivityUtil.getInstance().getAct(), mSDKListener);
        // Called right after the bridge calls return, without waiting for any of their callbacks.
        sdkInitializationFinished();
    }

    /**
     * Reports code 0 to the game. A null listener here would throw, so Initialize must have been
     * given one.
     */
    private void sdkInitializationFinished() {
        Logger.d(TAG, "callback the sdk initialized succeeded");
        mSDKListener.onSDKInitFinish(0, "SDK Initialized Succeeded");
    }

    /**
     * Turns the Venus-style config JSON into the shared SdkConfig before the plugin manager
     * starts, because PluginManager.init comes after initFromZW and SPUtils.init.
     */
    private void initPluginManager(Activity context, String sdkConfigJson) {
        Logger.i(TAG, "start convert zwConfigJson to SdkConfig");
        // Errors thrown here reach the caller; Initialize catches them, but showGdpr does not.
        SdkConfigManager.getInstance().initFromZW(VenusConfigConverter.fromVenusJson(context, sdkConfigJson));
        Logger.i(TAG, "convert zwConfigJson to SdkConfig success");
        SPUtils.init(context.getApplicationContext());
        PluginManager.getInstance().init(context);

    }

    /**
     * Can run before Initialize, since it sets up the plugin manager and ActivityUtil itself. The
     * callback gets true or false for policy agreement.
     */
    public void showGdpr(final Activity context, final ICallback<Boolean> callback) {
        Logger.d(TAG, "showGdpr(...) called");
        // Starts the plugin manager with no config JSON, so the privacy UI can show before
        // Initialize has been given the real config.
        initPluginManager(context, "");
        ActivityUtil.getInstance().Initialize(context, CPSChannelConfig.getInstance().isDebug());
        // Either stored agreement flag counts as consent: the callback gets true at once and no UI
        // is shown.
        if (AppUtil.GetIfGDPRAgreedPolicyUpdates() || SPUtils.getInstance().getBoolean("confirm_gdpr_policy_updates", false)) {
            Logger.d(TAG, "gdpr has agreed, callback directly");
            callback.callback(true);
            return;
        }
        // Sets the policy and terms URLs from the CN resource keys just before the consent
        // dialog, so it shows those links.
        SdkConfigManager.getInstance().getSdkConfig().getGameConfig().setPolicyUrl(PlatformSdkUtil.getUrlStringValue(context, "URL_POLICY_CN", ""));
        SdkConfigManager.getInstance().getSdkConfig().getGameConfig().setTermsUrl(PlatformSdkUtil.getUrlStringValue(context, "URL_TERMS_CN", ""));
        Logger.d(TAG, "start showGdpr(...) ");

        // The CPS consent dialog (CPSGdpr, through TermsAndPolicyPluginBridge) answers the callback.
        CPSGdpr.getInstance().showGdpr(context, callback);
    }

    /**
     * Starts the WXPay and AliPay bridges at most once per process, using the Activity that is
     * current at that moment.
     */
    private void tryToInitializeWxAndAliPaymentsIfNotInitializedYet() {
        if (wxAndAliPaymentsHasInitialized) {
            return;
        }
        // The flag is set before the bridges start, so if one of them throws, the start is not
        // tried again on a later login.
        wxAndAliPaymentsHasInitialized = true;

        {
            Logger.d(TAG, "tryToInitializeWxAndAliPaymentsIfNotInitializedYet()");
            WXPayPluginBridge.getInstance().initPay(ActivityUtil.getInstance().getAct(), mSDKListener);
            AliPayPluginBridge.getInstance().initPay(ActivityUtil.getInstance().getAct(), mSDKListener);
        }
    }

    /**
     * Login path: start payments once, report privacy terms if needed, then hand the login type to
     * CpsAccount.
     */
    public void login(Activity context, int type) {
        Logger.d(TAG, "login(...) called with type:" + type);
        Logger.d(TAG, "login(...) called in the thread: [ " + Thread.currentThread().getId() + " , " + Thread.currentThread().getName() + " ]");
        // Each step is wrapped so that a payment or reporting error never stops the login.
        try {
            tryToInitializeWxAndAliPaymentsIfNotInitializedYet();
        } catch (Throwable ignored) {

        }
        try {
            BiReportUtil.getInstance().reportReportPrivacyTermsAgreedIfRequired();
        } catch (Throwable ignored) {

        }
        Logger.d(TAG, "start to login with type:" + type);
        // The login result comes back through the listener that CpsAccount got in Initialize, not
        // through this method.
        CpsAccount.getInstance().login(context, type);
    }

    public void requestNotificationPermission() {
        NotificationUtil.OpenNotificationSetting(ActivityUtil.getInstance().getAct(), new NotificationUtil.onSettingListener() {
            @Override
            public void onOpen() {
                Logger.d(TAG, "notifications enabled");
            }

            @Override
            public void onClose() {
                Logger.d(TAG, "notifications disabled");
            }
        });
    }

    //绑定账号
    public void authBind( int bindType) {
        CpsAccount.getInstance().authBind(bindType);
    }

    //解绑账号
    public void authUnBind(int bindType) {
        CpsAccount.getInstance().authUnBind(bindType);
    }

    public String getSDKVersion() {
        return CpsAccount.getInstance().getSdkVersion();
    }

    public boolean isBound(int bindType) {
        return CpsAccount.getInstance().isBound(bindType);
    }


    /**
     * Called when a player enters the game. Stores the player, starts ads once, sets the callback
     * id, then starts order handling for the current package.
     */
    @Override
    public void enterGame(FFPlayer player) {
        super.enterGame(player);
        FFAppData.setPlayer(player);
        Logger.d(TAG, "enterGame(...) called with player:" + player);
        Logger.d(TAG, "enterGame(...) called in the thread: [ " + Thread.currentThread().getId() + " , " + Thread.currentThread().getName() + " ]");
        // Ads start here, not in initAds, so initAds must run before the first enterGame or no ad
        // bridge is set up.
        try {
            tryToInitializeAdsIfNotInitializedYet();
        } catch (Throwable ignored) {

        }
        // The callback id is the player's server id, or "1" when the player is null or has an
        // empty server id; for example, server id "s12" gives "s12" and an empty id gives "1".
        if (null != mConfig) {
            if (player == null || TextUtils.isEmpty(player.getServerId())) {
                mConfig.setCallbackId("1");
            } else {
                mConfig.setCallbackId(player.getServerId());
            }
        }

        // The current Activity's package picks the path: the listed package uses the DouXiao pay
        // enterGame, and every other package starts CpsReissueOrders.
        if (ActivityUtil.getInstance().getAct().getPackageName().equals("com.ralvidex.zombiewaves.bytedance.minigame")) {
            DouXiaoPayPluginBridge.getInstance().enterGame();
        } else {
            CpsReissueOrders.getInstance().startWork(mSDKListener);
        }

    }

    /**
     * Payment entry point. The listed package pays through the DouXiao bridge, and all others open
     * OtherPayDialog.
     */
    public void pay(Activity context, FFProduct product) {
        // Clicks that come too fast return silently, with no listener callback.
        if(ClickingLimitUtil.isPaymentClickingTooFast()){
            return;
        }
        Logger.d(TAG, "pay(...) called with " + product);
        // Compared ignoring case, while enterGame and initMBI compare the same package name with
        // equals.
        if (context.getPackageName().equalsIgnoreCase("com.ralvidex.zombiewaves.bytedance.minigame")) {
            DouXiaoPayPluginBridge.getInstance().pay(context, product);
        } else {
            // The dialog cannot be closed by a touch outside or the back key, so it stays open
            // until its own controls close it.
            OtherPayDialog otherPayDialog = new OtherPayDialog(context, product);
            otherPayDialog.setCanceledOnTouchOutside(false);
            otherPayDialog.setCancelable(false);
            otherPayDialog.show();
        }

    }

    //获取当前用户id
    public String getCurrentUserId() {
        Logger.d(TAG, "getCurrentUserId() called");
        // Reads from CpsAccount's current user, so the value reflects the latest login.
        return CpsAccount.getInstance().getCurrentUserInfo().getUserId();

    }

    //获取当前用户sessionKey
    public String getSessionKey() {
        Logger.d(TAG, "getSessionKey() called");
        return CpsAccount.getInstance().getCurrentUserInfo().getSessionKey();
    }

    public String getCurrentClientId() {
        Logger.d(TAG, "getCurrentClientId() called");
        return CpsAccount.getInstance().getCurrentUserInfo().getClientId();
    }

    public String getDeviceId() {
        Logger.d(TAG, "getDeviceId() called");
        return FFDevice.getDeviceInstallId(ActivityUtil.getInstance().getAct());
    }

    //返回当前离线模式配置用户信息
    public FFUserInfo getOfflineUser() {
        Logger.d(TAG, "getOfflineUser() called");
        return CpsAccount.getInstance().getOfflineUser(ActivityUtil.getInstance().getAct());
    }

    public void requestReview() {
        Logger.d(TAG, "requestReview() called");
        CpsAccount.getInstance().requestReview();
    }

    public void storeDetails() {
        Logger.d(TAG, "storeDetails() called");
        FFUtils.storeDetails(ActivityUtil.getInstance().getAct());
    }

    public void localizedProducts(List<String> extras) {
        Logger.d(TAG, "localizedProducts(...) called with " + extras);
        // Like pay: the listed package asks the DouXiao store, whose plug-in answers through the
        // listener. WeChat Pay and Alipay keep no product list, so the products go back as named.
        if (ActivityUtil.getInstance().getAct().getPackageName().equalsIgnoreCase("com.ralvidex.zombiewaves.bytedance.minigame")) {
            DouXiaoPayPluginBridge.getInstance().queryProductDetails(extras);
            return;
        }
        List<FFProduct> products = new ArrayList<>();
        for (String productId : extras) {
            FFProduct product = new FFProduct();
            product.setProductId(productId);
            product.setRealProductId(productId);
            products.add(product);
        }
        mSDKListener.onLocalizedProducts(0, "success", products);
    }

    /**
     * The history orders are the ones that the server holds as paid and not yet consumed for the
     * current user and player (the list that CpsReissueOrders reads); they reach the listener on
     * a worker thread with the server's code and message. Without a user or a player the listener
     * gets 21001, as pay does, and a failed request gets -1; both come with no orders.
     */
    public void queryHistoryOrders(final OnHistoryOrdersListener listener) {
        Logger.d(TAG, "queryHistoryOrders() called");
        final String userId = CpsAccount.getInstance().getCurrentUserInfo().getUserId();
        final String playerId = getPlayer().getPlayerId();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(playerId)) {
            listener.onHistoryOrders(21001, "account info or role info is null or empty", null);
            return;
        }
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<FFOrder> orders = new ArrayList<>();
                JSONObject reply;
                try {
                    reply = new JSONObject(PaymentRequests.queryAllVerifiedButNotConsumedOrders(userId, playerId));
                    JSONArray array = reply.optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) orders.add(CpsReissueOrders.toOrder(item, userId, playerId));
                    }
                } catch (Throwable e) {
                    Logger.e(TAG, "queryHistoryOrders() failed: " + e);
                    listener.onHistoryOrders(-1, String.valueOf(e), null);
                    return;
                }
                listener.onHistoryOrders(reply.optInt("code", -1), reply.optString("message"), orders);
            }
        });
    }


    /**
     * Forwards an analytics event. The "media_purchase_event" name, in any case, is treated as a
     * purchase, and then params holds a JSON order and type is not used.
     */
    public void sendEvent(String eventName, String params, String type) {
        Logger.d(TAG, "sendEvent(...) called with eventName:" + eventName);
        if ("media_purchase_event".equalsIgnoreCase(eventName)) {
            reportPurchaseEvent(params);
            return;
        }
        StatisticsPluginBridge.getInstance().sendEvent(ActivityUtil.getInstance().getAct(), eventName, params, type);
    }

    /**
     * Turns a JSON order into an FFOrder and reports it as a successful purchase. Bad JSON is
     * logged and nothing is reported.
     */
    private void reportPurchaseEvent(final String jsonStr) {
        Logger.d(TAG, "reportPurchaseEvent(...) called with jsonStr: " + jsonStr);
        try {
            FFOrder ffOrder = new FFOrder();
            JSONObject jsonObject = new JSONObject(jsonStr);
            ffOrder.setOrderId(jsonObject.optString("orderId", ""));
            ffOrder.setProductId(jsonObject.optString("productId", ""));
            ffOrder.setProductName(jsonObject.optString("productName", ""));
            // Uses "amount" first, then "price", then "0". For example, {"price":"6"} gives 6.0,
            // and {"amount":"12.5","price":"6"} gives 12.5.
            String finalAmountInString = jsonObject.optString("amount", jsonObject.optString("price", "0"));
            // A value that is not a number, such as "abc", becomes 0 instead of stopping the
            // report.
            try {
                ffOrder.setAmount(Float.parseFloat(finalAmountInString));
            } catch (Throwable e) {
                ffOrder.setAmount(0f);
            }
            ffOrder.setChannel(jsonObject.optString("channel", ""));
            StatisticsPluginBridge.getInstance().purchase(true, ffOrder);
        } catch (Throwable e1) {
            Logger.e(TAG, "reportPurchaseEvent(...) called with error: " + e1);
        }
    }

    //记录广告类型，实际初始化在 enterGame 时执行
    public void initAds(Activity context, String adType) {
        Logger.d(TAG, "initAds(...) called with adType:" + adType);
        mAdType = adType;
    }

    /**
     * Builds the config for the chosen ad bridge and starts it once, with callbacks that pass each
     * ad event to mSDKListener.
     */
    private void tryToInitializeAdsIfNotInitializedYet() {
        if (adsHasInitialized) {
            return;
        }
        // Set before the type is checked, so an unknown or empty mAdType still uses up the one
        // attempt.
        adsHasInitialized = true;
        Logger.d(TAG, "tryToInitializeAdsIfNotInitializedYet() executed with mAdType:" + mAdType);
        // Compared ignoring case here, while the lifecycle and deprecated interstitial checks need
        // an exact match.
        if (mAdType.equalsIgnoreCase("ToBid"))
        {
            // The resulting JSON is {"ToBid":{"appId":...,"rewardId":...}}. If put fails, the
            // error is swallowed and the bridge gets whatever was built.
            JSONObject data = new JSONObject();
            try {
                JSONObject toBidjson = new JSONObject();
                toBidjson.put("appId", CPSChannelConfig.getInstance().getToBid_appId());
                toBidjson.put("rewardId", CPSChannelConfig.getInstance().getToBid_rewardId());
                data.put("ToBid", toBidjson);
            } catch (Throwable e) {

            }
            // Each callback passes its event straight on to mSDKListener, so the game hears about
            // ad closes and loads through the same listener as other SDK events.
            TBAdsPluginBridge.getInstance().initAd(ActivityUtil.getInstance().getAct().getApplication(), data.toString(), new IAdCallback() {
                @Override
                public void InterstitialFullClose() {
                    Logger.d(TAG, "InterstitialFullClose() called");
                    mSDKListener.InterstitialFullClose();
                }

                @Override
                public void RewardClose(boolean isReward) {
                    Logger.d(TAG, "RewardClose(...) called , isReward: " + isReward);
                    mSDKListener.RewardClose(isReward);
                }

                @Override
                public void InterstitialClose() {
                    Logger.d(TAG, "InterstitialClose() called");
                    mSDKListener.InterstitialClose();
                }

                @Override
                public void SplashClose() {
                    Logger.d(TAG, "SplashClose() called");
                    mSDKListener.SplashClose();
                }

                @Override
                public void onAdLoadSuccess() {
                    Logger.d(TAG, "onAdLoadSuccess() called");
                    mSDKListener.onAdLoadSuccess();
                }
            }, ActivityUtil.getInstance().get_group());
        } else if (mAdType.equalsIgnoreCase("GroMore"))
        {
            // Builds {"GroMore":{...}} with app, splash, reward and both interstitial ids; the two
            // interstitial keys get the same value.
            JSONObject data = new JSONObject();
            try {
                JSONObject groMorejson = new JSONObject();
                groMorejson.put("appId", "YOUR_GROMORE_APP_ID");
                groMorejson.put("splashId", "YOUR_GROMORE_SPLASH_ID");
                groMorejson.put("rewardId", "YOUR_GROMORE_REWARD_ID");
                groMorejson.put("interstitialFullId", "YOUR_GROMORE_INTERSTITIAL_ID");
                groMorejson.put("interstitialId", "YOUR_GROMORE_INTERSTITIAL_ID");
                data.put("GroMore", groMorejson);
            } catch (Throwable e) {

            }
            // Uses the same pass-through callbacks as the ToBid branch, so the game sees the same
            // events whichever ad type is chosen.
            GMAdsPluginBridge.getInstance().initAd(ActivityUtil.getInstance().getAct().getApplication(), data.toString(), new IAdCallback() {
                @Override
                public void InterstitialFullClose() {
                    Logger.d(TAG, "InterstitialFullClose");
                    mSDKListener.InterstitialFullClose();
                }

                @Override
                public void RewardClose(boolean isReward) {
                    Logger.d(TAG, "RewardClose isReward===" + isReward);
                    mSDKListener.RewardClose(isReward);
                }

                @Override
                public void InterstitialClose() {
                    Logger.d(TAG, "InterstitialClose");
                    mSDKListener.InterstitialClose();
                }

                @Override
                public void SplashClose() {
                    Logger.d(TAG, "SplashClose");
                    mSDKListener.SplashClose();
                }

                @Override
                public void onAdLoadSuccess() {
                    Logger.d(TAG, "onAdLoadSuccess");
                    mSDKListener.onAdLoadSuccess();
                }
            }, ActivityUtil.getInstance().get_group());
        }
    }

    /**
     * Asks the bridge for the current ad type, matched ignoring case; any other type returns
     * false.
     */
    public boolean isReadyAdReward() {
        Logger.d(TAG, "isReadyAdReward() called");
        boolean result = false;
        if (mAdType.equalsIgnoreCase("ToBid")) {
            result = TBAdsPluginBridge.getInstance().isReadyAdReward();
        } else if (mAdType.equalsIgnoreCase("GroMore")) {
            result = GMAdsPluginBridge.getInstance().isReadyAdReward();
        }

        Logger.d(TAG, "isReadyAdReward = " + result);
        return result;
    }

    /**
     * Shows a rewarded ad through the matching bridge. The result comes later through RewardClose
     * on the listener.
     */
    public void showAdReward() {
        Logger.d(TAG, "showAdReward() called");
        if (mAdType.equalsIgnoreCase("ToBid")) {
            TBAdsPluginBridge.getInstance().showAdReward(0, 0);
        } else if (mAdType.equalsIgnoreCase("GroMore")) {
            GMAdsPluginBridge.getInstance().showAdReward(0, 0);
        }
    }

    /**
     * Returns the same bridge result as isReadyAdInterstitial, since both call
     * isReadyAdInterstitial, and the type must match exactly.
     */
    @Deprecated
    public boolean isReadyAdInterstitialFull() {
        boolean result = false;
        if (mAdType.equals("GroMore")) {
            result = GMAdsPluginBridge.getInstance().isReadyAdInterstitial();
        } else if (mAdType.equals("ToBid")) {
            result = TBAdsPluginBridge.getInstance().isReadyAdInterstitial();
        }
        Logger.d(TAG, "isReadyAdFullVideo " + result);
        return result;
    }

    /**
     * Compared with equals, so the ad type string must match exactly.
     */
    @Deprecated
    public boolean isReadyAdInterstitial() {
        boolean result = false;
        if (mAdType.equals("GroMore")) {
            result = GMAdsPluginBridge.getInstance().isReadyAdInterstitial();
        } else if (mAdType.equals("ToBid")) {
            result = TBAdsPluginBridge.getInstance().isReadyAdInterstitial();
        }
        Logger.d(TAG, "isReadyAdInterstitial " + result);
        return result;
    }

    /**
     * Only the GroMore type shows anything; for other types the call does nothing.
     */
    @Deprecated
    public void showAdInterstitialFull() {
        Logger.d(TAG, "showAdInterstitialFull() called");
        if (mAdType.equals("GroMore")) {
            GMAdsPluginBridge.getInstance().showAdInterstitialFull(0, 0);
        }
    }

    @Deprecated
    public void showAdInterstitial() {
        Logger.d(TAG, "showAdInterstitial() called");
        if (mAdType.equals("GroMore")) {
            GMAdsPluginBridge.getInstance().showAdInterstitial(0, 0);
        }
    }

    /**
     * Starts WalleBIManager with the OAID, waiting for it if it is not known yet. The listed
     * package skips MBI entirely.
     */
    private void initMBI(final Context context) {
        if (context.getPackageName().equals("com.ralvidex.zombiewaves.bytedance.minigame")) {
            return;
        }
        Logger.d(TAG, "initMBI(...) called , current OAID:" + FFDevice.getOAID());
        String currentOaid = FFDevice.getOAID();
        // startToInitialize calls initMBI before getDeviceIds, so the listener is in place before
        // device id lookup begins.
        if (TextUtils.isEmpty(FFDevice.getOAID())) {
            Logger.d(TAG, "try to retrieve the OAID ...");
            // MBI starts only in onSuccess; if the OAID is never found, MBI is never started.
            MSADeviceIdUtil.getInstance().setOAIDListener(new MSADeviceIdUtil.onOAIDListener() {
                @Override
                public void onSuccess(String oaid) {
                    Logger.d(TAG, "onSuccess(...) called with OAID:" + oaid);
                    WalleBIManager.getInstance().initMBI(context);
                }
            });
        } else {
            Logger.d(TAG, "already retrieved the OAID:" + currentOaid);
            WalleBIManager.getInstance().initMBI(context);
        }
    }

    /**
     * Starts the customer service plugin and ignores its result; startToInitialize calls it during
     * setup.
     */
    public void initAIHelp(Activity context) {
        CustomerServicePluginBridge.getInstance().initialize(context, new HashMap<>(), new com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback() {
            @Override
            public void onFinished(boolean success) {

            }
        });
    }

    /**
     * Wraps the entrance id in the credentials map that the bridge reads under the key
     * "entranceId".
     */
    public void showAIHelp(String entranceId) {
        HashMap<String, Object> credentials = new HashMap<>();
        credentials.put("entranceId", entranceId);
        CustomerServicePluginBridge.getInstance().showCustomerServiceHelpUI(credentials);
    }

    /**
     * UserAccountInfo parses the JSON, and the result goes to the customer service plugin.
     */
    public void updateUserInfo(String userInfoJson) {
        UserAccountInfo userInfo = new UserAccountInfo(userInfoJson);
        CustomerServicePluginBridge.getInstance().updateUserInfo(userInfo);
    }

    public void resetUserInfo() {
        CustomerServicePluginBridge.getInstance().resetUserInfo();
    }

    /**
     * Registers a listener that passes each unread count from the bridge on to
     * mSDKListener.onUnreadMessageCallback.
     */
    public void startUnreadMessageCountPolling() {
        CustomerServicePluginBridge.getInstance().setUnreadMessageCountListener(new UnreadMessageCountListener() {
            @Override
            public void onCallback(int count) {
                mSDKListener.onUnreadMessageCallback(count);
            }
        });
    }

    /**
     * Opens the refund UI through the DouXiao pay bridge for the given Activity.
     */
    public void showRefund(Activity activity) {
        DouXiaoPayPluginBridge.getInstance().showRefund(activity);
    }
}
