/*
 * Exposes the native SDK to Unity as a singleton whose methods mostly log the call and forward it
 * to CpsSdk, turning JSON strings from the game into FFPlayer and FFProduct objects. initNativeSDK
 * must run first: it stores the activity in mActivity and hands mSDKListener to CpsSdk, and later
 * methods fall back on that activity when ActivityUtil has no current one. The anti-addiction
 * calls branch on whether the channel config's SDK version code is "v1": if so they go to
 * AntiAddctionPluginBridge, otherwise to AntiAddictionManager or an immediate success callback.
 * Results go back to the game through mSDKListener methods or, for updateApk, through
 * sendMessageToUnity. Work that touches views is posted with runOnUiThread.
 */
package com.dalmevia.kds.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dalmevia.kds.antiaddict.AntiAddictionManager;
import com.dalmevia.kds.core.FFPlayer;
import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.bridges.AntiAddctionPluginBridge;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.AppUtil;
import com.drataro.commonsdk.utils.DimenUtils;
import com.dalmevia.kds.core.utils.NetUtil;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.platform.CpsSdk;
import com.dalmevia.kds.platform.MainActivity;
import com.drataro.core.download.UpdateApkManager;
import com.drataro.core.download.UpdateInfo;
import com.drataro.core.download.UpdateListener;
import com.yuyh.jsonviewer.library.JsonRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity 与原生 SDK 之间的桥接
 */
public class CpsUnityBridge extends UnityMessage {

    private static final String TAG = "CpsUnityBridge";

    /**
     * Volatile so that a thread reading a non-null value in getInstance also sees the fully
     * constructed object.
     */
    private static volatile CpsUnityBridge __INSTANCE;

    /**
     * Shared, static activity set only by initNativeSDK; login uses it directly, and pay and
     * updateApk use it when no other activity is found.
     */
    public static volatile Activity mActivity;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static CpsUnityBridge getInstance() {
        if (__INSTANCE == null) {
            synchronized (CpsUnityBridge.class) {
                if (__INSTANCE == null) {
                    __INSTANCE = new CpsUnityBridge();
                }
            }
        }
        return __INSTANCE;
    }

    public void initNativeSDK(Activity activity, String configJsonString) {
        LogUtil.d(TAG, "initNativeSDK(...) called");
        // Stored before CpsSdk is initialized, so login and the fallbacks in pay and updateApk
        // have an activity once this call returns.
        mActivity = activity;
        //初始化的时候，清理之前下载的apk缓存
        UpdateApkManager.tryToClearHistoryDownloadedApkFiles(activity);
        // mSDKListener is handed over here, so SDK callbacks reach the same listener that the
        // other methods in this class call directly.
        CpsSdk.getInstance().Initialize(activity,configJsonString,mSDKListener);
    }

    public void showGdpr(Activity activity) {
        LogUtil.d(TAG, "showGdpr(...) called");
        // The callback runs whenever CpsSdk delivers the answer, and the agreed flag is passed
        // unchanged to the listener's OnGdprAgreeHandler.
        CpsSdk.getInstance().showGdpr(activity, new ICallback<Boolean>() {
            @Override
            public void callback(Boolean isAgreed) {
                LogUtil.d(TAG, "showGdpr(...) done , agreed: " + isAgreed);
                mSDKListener.OnGdprAgreeHandler(isAgreed);
            }
        });
    }

    public void login(final int type) {
        LogUtil.d(TAG, "login(...) called with type:" + type);
        // Uses mActivity rather than ActivityUtil's current activity, so it depends on
        // initNativeSDK having run first.
        CpsSdk.getInstance().login(mActivity, type);
    }

    public void enterGame(String ffPlayerJsonString) {
        LogUtil.d(TAG, "enterGame(...) called with jsonString: " + ffPlayerJsonString);
        // Created before parsing so that enterGame is still called if the JSON is invalid; the
        // player then carries only the fields set before the error. Missing keys yield an empty
        // string from optString and 0 from optLong.
        FFPlayer ffPlayer = new FFPlayer();
        try {
            JSONObject jsonObject = new JSONObject(ffPlayerJsonString);
            ffPlayer.setPlayerName(jsonObject.optString("playerName"));
            ffPlayer.setPlayerId(jsonObject.optString("playerId"));
            ffPlayer.setServerId(jsonObject.optString("serverId"));
            ffPlayer.setLevel(jsonObject.optString("level"));
            ffPlayer.setVipLevel(jsonObject.optString("vipLevel"));
            // optLong also accepts a numeric string, so "42" gives 42 and a non-numeric value
            // gives 0.
            ffPlayer.setCreateTime(jsonObject.optLong("createTime"));
        } catch (Throwable err) {
            LogUtil.e(TAG, "enterGame(...) called with error: " + err);
        }
        CpsSdk.getInstance().enterGame(ffPlayer);
    }

    public void pay(final String ffProductJsonString) {
        LogUtil.d(TAG, "pay(...) called with jsonString: " + ffProductJsonString);
        // Prefers the activity ActivityUtil reports as current and falls back to the one stored by
        // initNativeSDK.
        final Activity usingActivity;
        if (ActivityUtil.getInstance().getAct() != null) {
            usingActivity = ActivityUtil.getInstance().getAct();
        } else {
            usingActivity = mActivity;
        }
        // Parsing and the pay call both run on the UI thread of the chosen activity.
        usingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FFProduct ffProduct = new FFProduct();
                try {
                    JSONObject jsonObject = new JSONObject(ffProductJsonString);
                    ffProduct.setProductId(jsonObject.optString("productId"));
                    // has() tests only whether the key is present, so an explicit empty
                    // "realProductId" stays empty, while a missing key copies productId.
                    if (jsonObject.has("realProductId")) {
                        ffProduct.setRealProductId(jsonObject.optString("realProductId"));
                    } else {
                        ffProduct.setRealProductId(jsonObject.optString("productId"));
                    }
                    ffProduct.setTitle(jsonObject.optString("title"));
                    ffProduct.setDescription(jsonObject.optString("description"));
                    ffProduct.setCurrency(jsonObject.optString("currency"));
                    ffProduct.setPrice(jsonObject.optString("price"));
                    ffProduct.setPayload(jsonObject.optString("payload"));
                    // Amount comes from "amount" when it is non-empty and otherwise from "price";
                    // for {"price":"6.99"} the amount becomes 6.99f. If both are empty, parseFloat
                    // throws, the error is logged, and the amount is left unset.
                    String jsonAmount = jsonObject.optString("amount");
                    if (!TextUtils.isEmpty(jsonAmount)) {
                        ffProduct.setAmount(Float.parseFloat(jsonAmount));
                    } else {
                        ffProduct.setAmount(Float.parseFloat(jsonObject.optString("price")));
                    }
                } catch (Throwable err) {
                    LogUtil.e(TAG, "pay(...) called with error: " + err);
                }
                // Outside the try block, so pay is always invoked even when parsing stopped early,
                // with whatever fields were set before the error.
                CpsSdk.getInstance().pay(usingActivity, ffProduct);
            }
        });
    }

    public void sendEvent(String eventName, String eventJsonDataString, String type) {
        LogUtil.d(TAG, "sendEvent(...) called with eventName:" + eventName + " , eventJsonDataString:" + eventJsonDataString + " , type:" + type);
        CpsSdk.getInstance().sendEvent(eventName, eventJsonDataString, type);
    }

    public String getCurrentUserId() {
        LogUtil.d(TAG, "getCurrentUserId() called");
        return CpsSdk.getInstance().getCurrentUserId();
    }

    public String getOfflineUser() {
        LogUtil.d(TAG, "getOfflineUser() called");
        // The offline user is serialized through toJSON so Unity receives it as one JSON string.
        String returnedValue = CpsSdk.getInstance().getOfflineUser().toJSON().toString();
        LogUtil.d(TAG, "getOfflineUser() called with returned value:" + returnedValue);
        return returnedValue;
    }

    public String getChannel(Activity context) {
        LogUtil.d(TAG, "getChannel(...) called");
        try {
            // The media package sub-channel wins when it is non-null and non-empty. Any exception
            // thrown while reading it is swallowed, and the method then falls through to the
            // configured channel.
            String mappedMediaPackageSubChannel = AppUtil.getMediaPackageSubChannel(context);
            if (mappedMediaPackageSubChannel != null && !TextUtils.isEmpty(mappedMediaPackageSubChannel)) {
                LogUtil.d(TAG, "mediaPackageSubChannel:" + mappedMediaPackageSubChannel);
                return mappedMediaPackageSubChannel;
            }
        } catch (Throwable err) {

        }
        return CPSChannelConfig.getInstance().getChannel();
    }

    public boolean isNetworkAvailable() {
        LogUtil.d(TAG, "isNetworkAvailable() called");
        // With no current activity, and also when the check throws, the network is reported as
        // available.
        if (ActivityUtil.getInstance().getAct() == null) {
            return true;
        }
        try {
            return NetUtil.isNetworkAvailable(ActivityUtil.getInstance().getAct());
        } catch (Throwable err) {
            //出现异常的时候，默认网络可用
            return true;
        }
    }

    public void SetHeartCallback() {
        LogUtil.d(TAG, "SetHeartCallback() called");
        // "v1" selects the plugin bridge; any other code, including null, selects
        // AntiAddictionManager. Both receive the same listener.
        if ("v1".equalsIgnoreCase(CPSChannelConfig.getCurrentSdkVersionCode(ActivityUtil.getInstance().getAct()))) {
            LogUtil.w(TAG, "using the old logic for the heart beat callback");
            AntiAddctionPluginBridge.getInstance().setHeartCallback(mSDKListener);
        } else {
            AntiAddictionManager.getInstance().setHeartCallback(mSDKListener);
        }
    }

    public void AntiaddictCheck(Activity context) {
        LogUtil.d(TAG, "AntiaddictCheck(...) called");
        // Reads the version code from the passed context rather than from ActivityUtil's current
        // activity.
        if ("v1".equalsIgnoreCase(CPSChannelConfig.getCurrentSdkVersionCode(context))) {
            LogUtil.w(TAG, "using the old logic for the id card verification and the account addiction");
            // The check is tied to the user id CpsSdk reports at the moment of this call.
            AntiAddctionPluginBridge.getInstance().antiaddictCheck(context, mSDKListener, CpsSdk.getInstance().getCurrentUserId());
        } else {
            //直接返回检查成功
            mSDKListener.onAntiaddictCheckCallback(0, "success");
        }
    }

    /**
     * Outside "v1", the listener always receives code 0 at once, and payAmount is only logged.
     */
    public void PayCheck(String payAmount) {
        LogUtil.d(TAG, "PayCheck(...) called with payAmount:" + payAmount);
        if ("v1".equalsIgnoreCase(CPSChannelConfig.getCurrentSdkVersionCode(ActivityUtil.getInstance().getAct()))) {
            AntiAddctionPluginBridge.getInstance().paycheck(payAmount, mSDKListener);
        } else {
            //直接返回游戏可以正常支付
            mSDKListener.onPayCheckCallback(0, "success");
        }
    }

    /**
     * Outside "v1", the amount is only logged and not recorded anywhere.
     */
    public void AddPayNum(String payAmount) {
        LogUtil.d(TAG, "AddPayNum(...) called with payAmount:" + payAmount);
        if ("v1".equalsIgnoreCase(CPSChannelConfig.getCurrentSdkVersionCode(ActivityUtil.getInstance().getAct()))) {
            AntiAddctionPluginBridge.getInstance().AddPayNum(payAmount);
        } else {
            LogUtil.w(TAG, "AddPayNum(...) skipping");
        }
    }

    /**
     * Converts 45 dp to pixels using the current activity, so the result depends on that
     * activity's display.
     */
    public static int getAgeTipsWidth() {
        LogUtil.d(TAG, "getAgeTipsWidth() called");
        return DimenUtils.dp2px(ActivityUtil.getInstance().getAct(), 45.0F);
    }

    public static int getAgeTipsHeight() {
        LogUtil.d(TAG, "getAgeTipsHeight() called");
        return DimenUtils.dp2px(ActivityUtil.getInstance().getAct(), 60.0F);
    }

    public void ShowAgeTips(final Activity activity, final int age, final int x, final int y, final int width, final int height, final String label) {
        LogUtil.d(TAG, "ShowAgeTips(...) called with age:" + age + " x:" + x + " y:" + y + " w:" + width + " h:" + height + " info:" + label);
        // Posted to the UI thread because showing the tip works with views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The version is read when the runnable runs, from ActivityUtil's activity rather
                // than from the activity parameter that the tip is shown on.
                boolean isOldLogic = "v1".equalsIgnoreCase(CPSChannelConfig.getCurrentSdkVersionCode(ActivityUtil.getInstance().getAct()));
                // Any failure while showing the tip is swallowed, so the caller receives no signal
                // that it did not appear.
                try {
                    if (isOldLogic) {
                        AntiAddctionPluginBridge.getInstance().ShowAgeTips(activity, age, x, y, width, height, label);
                    } else {
                        AntiAddictionManager.getInstance().ShowAgeTips(activity, age, x, y, width, height, label);
                    }
                } catch (Throwable err) {

                }
            }
        });
    }

    /**
     * Both implementations are asked to hide regardless of the version code, so a tip shown by
     * either path is removed. With a current activity the work is posted to its UI thread; without
     * one it runs on the calling thread.
     */
    public void HideAgeTips() {
        LogUtil.d(TAG, "HideAgeTips() called");
        if (ActivityUtil.getInstance().getAct() != null) {
            ActivityUtil.getInstance().getAct().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AntiAddctionPluginBridge.getInstance().HideAgeTips();
                        AntiAddictionManager.getInstance().HideAgeTips(ActivityUtil.getInstance().getAct());
                    } catch (Throwable err) {

                    }
                }
            });
        } else {
            try {
                AntiAddctionPluginBridge.getInstance().HideAgeTips();
                AntiAddictionManager.getInstance().HideAgeTips(ActivityUtil.getInstance().getAct());
            } catch (Throwable err) {

            }
        }
    }

    public void initAds(String adsConfigJsonString) {
        LogUtil.d(TAG, "initAds(...) called with adType:" + adsConfigJsonString);
        // Ads are initialized with whichever activity is current at the time of the call, not with
        // mActivity.
        CpsSdk.getInstance().initAds(ActivityUtil.getInstance().getAct(), adsConfigJsonString);
    }

    public boolean isReadyAdReward() {
        LogUtil.d(TAG, "isReadyAdReward() called");
        boolean returnedValue = CpsSdk.getInstance().isReadyAdReward();
        LogUtil.d(TAG, "isReadyAdReward() called with return value:" + returnedValue);
        return returnedValue;
    }

    public void showAdReward() {
        LogUtil.d(TAG, "showAdReward() called");
        CpsSdk.getInstance().showAdReward();
    }

    public void showRefund(final Activity activity) {
        LogUtil.d(TAG, "showRefund(...) called");
        CpsSdk.getInstance().showRefund(activity);
    }

    /**
     * Returns a fixed literal, independent of the installed package, unlike getAppVersionCode,
     * which reads the current activity's app.
     */
    public String getSDKVersion() {
        LogUtil.d(TAG, "getSDKVersion(...) called with the returned value:2.11.5");
        return "2.11.5";
    }

    public int getAppVersionCode() {
        LogUtil.d(TAG, "getAppVersionCode(...) called");
        int returnedValue = AppUtil.getVersionCode(ActivityUtil.getInstance().getAct());
        LogUtil.d(TAG, "getAppVersionCode(...) called with the returned value:" + returnedValue);
        return returnedValue;
    }

    public String getCurrentClientId() {
        LogUtil.d(TAG, "getCurrentClientId() called");
        return CpsSdk.getInstance().getCurrentClientId();
    }

    public String getDeviceId() {
        LogUtil.d(TAG, "getDeviceId() called");
        return CpsSdk.getInstance().getDeviceId();
    }

    public String getSystemLanguage() {
        LogUtil.d(TAG, "getSystemLanguage() called");
        return AppUtil.getLanguage(ActivityUtil.getInstance().getAct());
    }

    public String getSystemCountry() {
        LogUtil.d(TAG, "getSystemCountry() called");
        return AppUtil.getCountry(ActivityUtil.getInstance().getAct());
    }

    public static int getScreenHeight() {
        LogUtil.d(TAG, "getScreenHeight() called");
        return DimenUtils.getScreenHeight(ActivityUtil.getInstance().getAct());
    }

    public static int getScreenWidth() {
        LogUtil.d(TAG, "getScreenWidth() called");
        return DimenUtils.getScreenWidth(ActivityUtil.getInstance().getAct());
    }

    /**
     * Unlike getDeviceId, this reads the Android ID through AppUtil instead of asking CpsSdk.
     */
    public String getDevicedId() {
        LogUtil.d(TAG, "getDevicedId() called");
        return AppUtil.getAndroidID();
    }

    public void storeDetails() {
        LogUtil.d(TAG, "storeDetails() called");
        CpsSdk.getInstance().storeDetails();
    }

    public void showMsgBox(final String title, final String jsonString) {
        LogUtil.d(TAG, "showMsgBox(...) called with title:" + title + " , message:" + jsonString);
        ActivityUtil.getInstance().getAct().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //填充自定义View
                    LayoutInflater inflater = LayoutInflater.from(ActivityUtil.getInstance().getAct());
                    // Inflated with no parent because the view is handed to the dialog. bindJson
                    // renders the message as a JSON tree, and any exception here, including one
                    // from binding the message, is swallowed, so no dialog appears.
                    View customView = inflater.inflate(R.layout.sdkds_dialog_showmessage, null);
                    JsonRecyclerView recyclerView = customView.findViewById(R.id.rv_json);
                    recyclerView.bindJson(jsonString);
                    //创建AlertDialog对象
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityUtil.getInstance().getAct());
                    //设置Dialog的标题、自定义View和底部按钮
                    builder
                            .setTitle(title)
                            .setView(customView)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //处理确定按钮的点击事件
                                    dialog.dismiss(); // 关闭Dialog
                                }
                            });
                    //显示Dialog
                    builder.show();
                } catch (Throwable err) {

                }
            }
        });
    }

    /**
     * 发送邮件
     *
     * @param receiver 接收邮件的邮箱
     * @param subject  邮件的标题
     * @param text     邮件的内容
     */
    @Deprecated
    public void SendEmail(String receiver, String subject, String text) {
        LogUtil.w(TAG, "SendEmail(...) called");
        if (ActivityUtil.getInstance().getAct() != null) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The receiver, subject and body are joined into a single mailto URI, which
            // ACTION_SENDTO hands to a mail app.
            intent.setData(Uri.parse("mailto:" + receiver + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(text)));
            // A chooser lets the user pick the mail client. Nothing happens when there is no
            // current activity.
            ActivityUtil.getInstance().getAct().startActivity(Intent.createChooser(intent, "Choose Email Client"));
        }
    }

    @Deprecated
    public void authBind(int socialType) {
        LogUtil.d(TAG, "authBind(...) called with socialType:" + socialType);
        CpsSdk.getInstance().authBind(socialType);
    }

    @Deprecated
    public void authUnBind(int socialType) {
        LogUtil.d(TAG, "authUnBind(...) called with socialType:" + socialType);
        CpsSdk.getInstance().authUnBind(socialType);
    }

    @Deprecated
    public boolean isBound(int socialType) {
        LogUtil.d(TAG, "isBound(...) called with the socialType:" + socialType + " , the returned value:" + CpsSdk.getInstance().isBound(socialType));
        return CpsSdk.getInstance().isBound(socialType);
    }

    /** The answer goes to Unity's HistoryOrdersCallback through mHistoryOrdersListener. */
    public void queryHistoryOrders() {
        LogUtil.d(TAG, "queryHistoryOrders() called");
        CpsSdk.getInstance().queryHistoryOrders(mHistoryOrdersListener);
    }

    @Deprecated
    public void localizedProducts(String productIds) {
        LogUtil.d(TAG, "localizedProducts(...) called with productIdsString:" + productIds);
        // Expects a JSON array of strings, so "[\"a\",\"b\"]" becomes the list [a, b]. An empty or
        // null string skips the SDK call. A parse error keeps the elements read so far and still
        // passes them on.
        if (!TextUtils.isEmpty(productIds)) {
            List<String> result = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(productIds);
                for (int index = 0; index < jsonArray.length(); index++) {
                    result.add(jsonArray.getString(index));
                }
            } catch (JSONException err) {

            }
            CpsSdk.getInstance().localizedProducts(result);
        }
    }

    @Deprecated
    public void showAIHelp(String entranceId) {
        LogUtil.d(TAG, "showAIHelp(...) called with entranceId:" + entranceId);
        CpsSdk.getInstance().showAIHelp(entranceId);
    }


    @Deprecated
    public void updateUserInfo(String userInfoJsonString) {
        LogUtil.d(TAG, "updateUserInfo(...) called with userInfo:" + userInfoJsonString);
        CpsSdk.getInstance().updateUserInfo(userInfoJsonString);
    }

    @Deprecated
    public void resetUserInfo() {
        LogUtil.d(TAG, "resetUserInfo() called");
        CpsSdk.getInstance().resetUserInfo();
    }

    @Deprecated
    public void startUnreadMessageCountPolling() {
        LogUtil.d(TAG, "startUnreadMessageCountPolling() called");
        CpsSdk.getInstance().startUnreadMessageCountPolling();
    }

    @Deprecated
    public boolean isReadyAdInterstitialFull() {
        LogUtil.d(TAG, "isReadyAdInterstitialFull() called");
        boolean returnedValue = CpsSdk.getInstance().isReadyAdInterstitialFull();
        LogUtil.d(TAG, "isReadyAdInterstitialFull() called with return value:" + returnedValue);
        return returnedValue;
    }

    @Deprecated
    public boolean isReadyAdInterstitial() {
        LogUtil.d(TAG, "isReadyAdInterstitial() called");
        boolean returnedValue = CpsSdk.getInstance().isReadyAdInterstitial();
        LogUtil.d(TAG, "isReadyAdInterstitial() called with return value:" + returnedValue);
        return returnedValue;
    }

    @Deprecated
    public void showAdInterstitialFull() {
        LogUtil.d(TAG, "showAdInterstitialFull() called");
        CpsSdk.getInstance().showAdInterstitialFull();
    }

    @Deprecated
    public void showAdInterstitial() {
        LogUtil.d(TAG, "showAdInterstitial() called");
        CpsSdk.getInstance().showAdInterstitial();
    }

    public void requestReview() {
        LogUtil.e(TAG, "requestReview() called");
        // The review request is made only while an activity is current.
        if (ActivityUtil.getInstance().getAct() != null) {
            CpsSdk.getInstance().requestReview();
        }
    }

    public void initPush() {
        LogUtil.e(TAG, "initPush() called");
        //请求通知权限
        CpsSdk.getInstance().requestNotificationPermission();
    }

    /**
     * Packs an update-process event into the listener's positional OnReportPassport arguments: a
     * fixed category string first, the event name in the second and fourth slots, the code and
     * info as strings in the fifth and sixth, and empty strings elsewhere. String.valueOf turns a
     * null name or info into "null". Exceptions are swallowed so reporting never interrupts the
     * update.
     */
    private void reportUpdateProcessEvents(String eventName, int eventCode, String eventInfo) {
        try {
            mSDKListener.OnReportPassport(
                    "sdk-donwload-and-update-apk",
                    String.valueOf(eventName),
                    "",
                    String.valueOf(eventName),
                    String.valueOf(eventCode),
                    String.valueOf(eventInfo),
                    "",
                    "",
                    "");
        } catch (Throwable err) {

        }
    }

    private void updateApkResultCallback(int resultCode, String resultMessage) {
        // Sends the result to Unity under the name "UpdateApkCallback", using the JSON built by
        // formatCodeMsg; a null message becomes "null".
        sendMessageToUnity("UpdateApkCallback", formatCodeMsg(resultCode, String.valueOf(resultMessage)).toString());
    }

    /**
     * 下载并安装新包
     *
     * @param updateInfoJsonString 新包下载信息的 Json 格式的字符串
     */
    public void updateApk(final String updateInfoJsonString) {
        LogUtil.d(TAG, "updateApk(...) called with updateInfoJsonString: " + updateInfoJsonString);
        // The start event is reported before any checks, so every call has a start event followed
        // by a finishing or failure event.
        reportUpdateProcessEvents("game-calling-start", 0, "");
        final Activity usingActivity;
        // Activity preference order: MainActivity.mainActivity, then ActivityUtil's current
        // activity, then mActivity from initNativeSDK.
        if (MainActivity.mainActivity != null) {
            usingActivity = MainActivity.mainActivity;
        } else if (ActivityUtil.getInstance().getAct() != null) {
            usingActivity = ActivityUtil.getInstance().getAct();
        } else {
            usingActivity = mActivity;
        }
        // With no activity available, the event is reported with code -1 and Unity receives result
        // code 1.
        if (usingActivity == null) {
            LogUtil.e(TAG, "updateApk(...) called , failed to find the using activity instance");
            reportUpdateProcessEvents("game-calling-failed", -1, "usingActivity == null");
            updateApkResultCallback(1, "环境参数异常错误");
        } else {
            LogUtil.d(TAG, "updateApk(...) called , usingActivity: " + usingActivity.getClass().getName());
            usingActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stays null when the JSON cannot be parsed or creation throws, and that case
                    // is then treated like invalid update data.
                    UpdateInfo updateInfo = null;
                    try {
                        updateInfo = UpdateInfo.createUpdateInfoFromUpdateJson(new JSONObject(updateInfoJsonString));
                    } catch (Throwable err) {

                    }
                    // Missing or invalid update data is reported with event code -2 and returns
                    // result code 1 to Unity, the same result code as a missing activity.
                    if (updateInfo == null || !updateInfo.isUpdateDataValid()) {
                        //更新参数无效，上报并回调失败
                        reportUpdateProcessEvents("game-calling-failed", -2, "更新参数异常错误");
                        updateApkResultCallback(1, "更新参数异常错误");
                    } else {
                        //下载并安装新包
                        UpdateApkManager.update(updateInfo, usingActivity, new UpdateListener() {
                            @Override
                            public void onUpdateFinished(int code, String msg) {
                                String functionCalledFinishedEventName;
                                // Code 0 maps to succeeded, 2 to cancelled and any other value to
                                // failed, so code 1 reports "game-calling-failed". Unity receives
                                // the code unchanged.
                                if (code == 0) {
                                    functionCalledFinishedEventName = "game-calling-succeeded";
                                } else if (code == 2) {
                                    functionCalledFinishedEventName = "game-calling-cancelled";
                                } else {
                                    functionCalledFinishedEventName = "game-calling-failed";
                                }
                                reportUpdateProcessEvents(functionCalledFinishedEventName, code, msg);
                                updateApkResultCallback(code, msg);
                            }

                            @Override
                            public void onUpdateEventReported(String eventName, int eventCode, String eventInfo) {
                                // Intermediate events from the update manager are forwarded
                                // unchanged to the report channel, and Unity receives no call for
                                // them.
                                reportUpdateProcessEvents(eventName, eventCode, eventInfo);
                            }
                        });
                    }
                }
            });
        }
    }
}
