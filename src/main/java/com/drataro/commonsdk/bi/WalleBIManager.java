/*
 * Collects analytics events and sends them to a reporting endpoint or hands them to named tracking
 * plugins. Reporting methods build a flat JSON detail and pass it to TrackEvent, which routes by
 * numeric type; type 3 goes through MBI_TrackEvent, which wraps the detail in a sorted envelope
 * and posts it on background executors. Posts that fail are stored in the DatabaseAdapter under a
 * key made of game id plus channel id. A single scheduled thread later drains those stored rows
 * batch by batch. initMBI must run first, because it sets the context, the database adapter and
 * the timer used by the send paths.
 */
package com.drataro.commonsdk.bi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drataro.commonsdk.WalleApp;
import com.drataro.commonsdk.bridge.base.UnityMessage;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.data.WalleConstants;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.DeviceUtils;
import com.drataro.commonsdk.utils.LogUtils;
import com.drataro.commonsdk.utils.OkHttpUtils;
import com.drataro.core.utils.ThreadPoolManager;
import com.drataro.commonsdk.utils.WalleUtils;
import com.drataro.core.utils.CacheManager;
import com.drataro.core.utils.PluginManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class WalleBIManager extends UnityMessage{

    public String TAG = getClass().getSimpleName();
    /**
     * Created lazily by getInstance; initMBI calls getInstance too, so it tracks against this same
     * shared object.
     */
    public static WalleBIManager mSingle;
    private Activity mActivity;

    /**
     * Set by initMBI and read later on worker threads for the device install id and the network
     * check.
     */
    private Context mContext;
    /**
     * Only assigned in initMBI when the plugin list is non-empty; it is also the lock object for
     * every database read and write here.
     */
    private DatabaseAdapter mDbAdapter;
    private ScheduledExecutorService scheduler;
    /**
     * One static client shared by all sendClickRequest calls, so they reuse one connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static WalleBIManager getInstance() {
        if (mSingle == null) {
            mSingle = new WalleBIManager();
        }
        return mSingle;
    }

    /**
     * 初始化BI
     * @param activity  上下文
     */
    public void initMBI(Context context) {
        // Stored before the plugin check, so the context is set even when BI setup is skipped.
        mContext = context;
        LogUtils.d(TAG, "===initMBI///PluginListSize="+WalleApp.WallePluginList.size());
        // With no plugins loaded, no database, cleanup, launch event or timer is set up.
        if (WalleApp.WallePluginList.size() != 0) {
            mDbAdapter = getDbAdapter(context);
            long dataExpiration = getDataExpiration();
            //清空15天前的数据
            mDbAdapter.cleanupEvents(System.currentTimeMillis() - dataExpiration);
            // Sent with a null detail, so the envelope carries no "detail" key.
            getInstance().MBI_TrackEvent("launch_start", null);
            startTimer();
        }
    }



    private DatabaseAdapter getDbAdapter(Context context) {

        return DatabaseAdapter.getInstance(context);
    }

    /**
     * 支付相关的上报
     * @param cps_state 交易状态
     * @param cps_source 支付来源
     * @param cps_action 动作
     * @param cps_code 响应码
     * @param cps_msg 响应消息
     * @param cps_orderid 订单号
     * @param cps_trascationid 交易id
     * @param cps_product_id 商品id
     * @param cps_product_price 价格
     * @param cps_product_currency 货币单位
     * @param cps_Payload 附加数据
     */
    public void OnReportPayment(String cps_state,String cps_source,String cps_action,
                                String cps_code,String cps_msg,String cps_orderid,
                                String cps_trascationid,String cps_product_id,String cps_product_price,
                                String cps_product_currency,String cps_Payload){
        // Both arrays are written in the same order, one value per key; adding a field means
        // inserting into both at the same index. User id and device UUID are read at call time,
        // not passed in.
        JSONObject json = formatBiData("cps_payment", new String[]{
                "cps_state",
                "cps_source",
                "cps_action",
                "cps_code",
                "cps_msg",
                "cps_userId",
                "cps_clientUuid",
                "cps_product_id",
                "cps_product_price",
                "cps_product_currency",
                "cps_orderid",
                "cps_trascationid",
                "cps_payload",
                "cps_quantity",
                "cps_sdk_version"
        }, new String[]{
                cps_state,
                cps_source,
                cps_action,
                cps_code,
                cps_msg,
                CacheManager.getInstance().getUserInfo().getUserId(),
                WalleUtils.getDeviceUUID(AppUtils.getApp()),
                cps_product_id,
                cps_product_price,
                cps_product_currency,
                cps_orderid,
                cps_trascationid,
                cps_Payload,
                "1",
                "2.11.8"
        });

        // Type 0 sends this to a tracking plugin rather than through MBI_TrackEvent, so nothing is
        // stored for retry here.
        TrackEvent(0,"cps_payment", json.toString());
        LogUtils.d(TAG, "OnReportPayment: json======" + json.toString());
    }

    public void OnReportPaymentV2(String cps_state,String cps_source,String cps_action,
                                  String cps_code,String cps_msg,String cps_orderid,
                                  String cps_trascationid,String cps_product_id,String cps_product_price,
                                  String cps_product_currency,String cps_Payload) {
        // Builds the same payload as OnReportPayment; only the action name passed to TrackEvent
        // differs.
        JSONObject json = formatBiData("cps_payment", new String[]{
                "cps_state",
                "cps_source",
                "cps_action",
                "cps_code",
                "cps_msg",
                "cps_userId",
                "cps_clientUuid",
                "cps_product_id",
                "cps_product_price",
                "cps_product_currency",
                "cps_orderid",
                "cps_trascationid",
                "cps_payload",
                "cps_quantity",
                "cps_sdk_version"
        }, new String[]{
                cps_state,
                cps_source,
                cps_action,
                cps_code,
                cps_msg,
                CacheManager.getInstance().getUserInfo().getUserId(),
                WalleUtils.getDeviceUUID(AppUtils.getApp()),
                cps_product_id,
                cps_product_price,
                cps_product_currency,
                cps_orderid,
                cps_trascationid,
                cps_Payload,
                "1",
                "2.11.8"
        });
        // Action name "cps_payment_v2" lets the receiver tell these events from OnReportPayment's.
        TrackEvent(0,"cps_payment_v2", json.toString());
        LogUtils.d(TAG, "OnReportPayment: json======" + json.toString());
    }


    @Deprecated
    public void setTracerUserId(int type, String userId) {

    }

    public void OnReportPassport(String cps_state,String cps_sub_event,String cps_source,String cps_action,String cps_code,String cps_msg){
        // Same paired-array layout as the payment reports, with a sub-event field and no product
        // or order fields.
        JSONObject json = formatBiData("cps_passport", new String[]{
                "cps_state",
                "cps_sub_event",
                "cps_source",
                "cps_action",
                "cps_code",
                "cps_msg",
                "cps_userId",
                "cps_clientUuid",
                "cps_sdk_version"
        }, new String[]{
                cps_state,
                cps_sub_event,
                cps_source,
                cps_action,
                cps_code,
                cps_msg,
                CacheManager.getInstance().getUserInfo().getUserId(),
                WalleUtils.getDeviceUUID(AppUtils.getApp()),
                "2.11.8"
        });
        TrackEvent(0,"cps_passport",json.toString());
        LogUtils.d(TAG,"OnReportPassport: json======"+json.toString());
    }

    // type: 3=MBI, 5=JuLiang, 0=ThinkingData, 2=Appsflyer, 1=Firebase
    public void TrackEvent(int type, String action, String json) {
        // The JSON is parsed into a map before routing, so every type, even one that matches no
        // branch, parses it; only type 3 uses the raw string instead of the map.
        Gson gson = new Gson();
        HashMap<String, Object> map = gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        if (type == 3) {
            MBI_TrackEvent(action, json);
        } else if(type == 5) {

            // Each plugin branch looks the plugin up by its registered name on every call and
            // passes the action and parsed map.
            PluginManager.getInstance().getTrackPluginByName("JuLiangPlugin").track(action,map);
        }
        else if (type == 0) {

            PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").track(action, map);

        } else if(type == 2) {

            PluginManager.getInstance().getTrackPluginByName("AppsflyerPlugin").track(action,map);

        } else if(type == 1) {

            PluginManager.getInstance().getTrackPluginByName("FirebasePlugin").track(action,map);
        }
    }



    /**
     * Works in two stages: a cached-pool task builds the envelope, then a second task on EXECUTOR
     * does the blocking post and the fallback save.
     */
    public void MBI_TrackEvent(final String eventName, final String json) {

        // Taken on the calling thread, so the event time is when it was reported, not when the
        // background task runs.
        final String eventTime = DeviceUtils.getCurrentTime();
        ThreadPoolManager.executeCached(new Runnable() {
            @Override
            public void run() {

                try {
                    long projectId = 0, channelId = 0, appId = 0;
                    // MBI数据
                    Map<String, Object> postMap = new TreeMap<String, Object>();
                    // A non-numeric game or channel id throws here, the outer catch only prints
                    // it, and the event is dropped without being stored.
                    projectId = Long.parseLong(WalleAppData.getInstance().getGameId());
                    channelId = Long.parseLong(WalleAppData.getInstance().getChannelId());
                    postMap.put("projectId", projectId);
                    postMap.put("channelId", channelId);
                    // appId is optional: it is only parsed and added when the cached user info has
                    // a non-empty value.
                    if (!TextUtils.isEmpty(CacheManager.getInstance().getUserInfo().getAppId())){
                        appId = Long.parseLong(CacheManager.getInstance().getUserInfo().getAppId());
                        postMap.put("appId", appId);
                    }
                    postMap.put("deviceUuid", DeviceUtils.getDeviceInstallId(mContext));
                    postMap.put("os", DeviceUtils.getOsName());
                    postMap.put("event", eventName);
                    // event and subEvent both get the same name.
                    postMap.put("subEvent", eventName);
                    postMap.put("packageName", WalleAppData.getInstance().getPackageName());
                    postMap.put("dataVersion", "1.0");
                    postMap.put("eventTag", "core");
                    postMap.put("logSource", "sdk");

                    JSONObject JsonProperties = WalleAppData.toJSON();
                    JsonProperties.put("eventTime", eventTime);
                    postMap.put("properties", JsonProperties);

                    // A null or empty detail leaves the "detail" key out; malformed JSON throws
                    // and the event is dropped by the outer catch.
                    if (null != json && !TextUtils.isEmpty(json)) {
                        JSONObject JsonDetail = new JSONObject(json);
                        postMap.put("detail", JsonDetail);
                    }

                    final JSONObject jsonBaseData = new JSONObject(postMap);

                    ThreadPoolManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d(TAG, "MBI_TrackEvent RequestData==" + jsonBaseData);
                            // Blocking call, which is why it runs on a worker thread rather than
                            // the caller's.
                            String result = OkHttpUtils.syncPostRequest(WalleConstants.reportTrackingUrl, jsonBaseData);
                            LogUtils.d(TAG, "MBI_TrackEvent result=" + result);
                            // Any reply that getResultState does not accept, including an empty
                            // one, sends the envelope to the database for later retry.
                            if (getResultState(result)) {
                                LogUtils.d(TAG, eventName+"事件日志上报成功");
                            } else if (mDbAdapter == null) {
                                LogUtils.e(TAG, "Save data to database failed.");
                            } else {
                                synchronized (mDbAdapter) {
                                    // The key is game id and channel id concatenated, e.g. "100"
                                    // and "7" give "1007"; sendData must be called with the same
                                    // string to find these rows.
                                    int ret = mDbAdapter.addJSON(jsonBaseData, WalleAppData.getInstance().getGameId() + WalleAppData.getInstance().getChannelId());
                                    // A negative return from addJSON means the row was not saved;
                                    // it is only logged and the event is lost.
                                    if (ret < 0) {
                                        LogUtils.e(TAG, "Save data to database failed.");
                                    }
                                }
                            }
                            // These static fields on OkHttpUtils are reset after every post.
                            OkHttpUtils.http_status = null;
                            OkHttpUtils.cost = null;
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 远端返回结果解析
     * @param result
     * @return 成功或失败
     */
    public static boolean getResultState(String result) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        try {
            JSONObject Jresult = new JSONObject(result);
            int ret = Jresult.optInt("code");
            if (ret == 0) {
                return true ;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void startTimer() {
        // 确保只有一个 scheduler 被创建和运行
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // Fixed delay: the first drain runs after 1 s, and each later one starts 60 s after
            // the previous task returns. The task only queues work, so it returns quickly.
            scheduler.scheduleWithFixedDelay(() -> {
                sendData(WalleAppData.getInstance().getGameId() + WalleAppData.getInstance().getChannelId());
            }, 1000L, 60 * 1000L, TimeUnit.MILLISECONDS);
        }
    }
    // 停止定时任务
    public void stopTimer() {
        // shutdown stops future runs but lets a drain already queued on EXECUTOR finish.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    /**
     * Drains stored events for one key on a single worker, one batch per loop, until nothing is
     * left, a post fails, or the data runs out.
     */
    private void sendData(String apikey) {
        boolean isOnline = WalleUtils.isNetworkAvailable(mContext);
        // When offline nothing is queued; the next timer tick tries again.
        if(!isOnline){
            return;
        }
        ThreadPoolManager.execute(() -> {
            while(true) {
                String[] eventsData;
                synchronized(this.mDbAdapter) {
                    // The second argument is passed as 1 on every pass; the returned array holds
                    // the last row id, the batch JSON and the event count, in that order.
                    eventsData = this.mDbAdapter.generateDataString(apikey, 1);
                }

                // A null or short result means there is nothing to send for this key.
                if (eventsData == null || eventsData.length < 3) {
                    return;
                }

                String lastId = eventsData[0];
                String eventsDataString = eventsData[1];
                // eventsNum is parsed but not used later in this loop; a non-numeric value would
                // throw here and end the worker.
                int eventsNum = Integer.parseInt(eventsData[2]);
                if (TextUtils.isEmpty(eventsDataString)) {
                    return;
                }

                boolean success = false;
                String exception = null;
                try {
                    // Stored rows hold the full envelope built in MBI_TrackEvent, so they are
                    // posted to the same endpoint unchanged.
                    String result = OkHttpUtils.syncPostRequest(WalleConstants.reportTrackingUrl, new JSONObject(eventsDataString));
                    LogUtils.d(TAG, "sendData result=" + result);
                    if (WalleBIManager.getResultState(result)) {
                        LogUtils.d(TAG, "缓存日志上报成功");
                        success = true;
                    }
                } catch (JSONException jsonException) {
                    exception = "Invalid JSON format: " + jsonException.getMessage();
                } catch (Exception postException) {
                    exception = "Cannot post message to server";
                    postException.printStackTrace();
                } finally {
                    if (!TextUtils.isEmpty(exception)) {
                        Log.d(TAG, exception);
                    }
                }

                // Starts at -100 so any failed post leaves it at or below zero and ends the loop;
                // the rows stay stored for the next tick.
                int eventsLeft = -100;
                if (success) {
                    synchronized(this.mDbAdapter) {
                        // Rows up to lastId are deleted only after a confirmed success, and the
                        // count left decides whether to loop. For example, with 5 rows stored, a
                        // success that leaves 4 runs again, and the loop stops when 0 are left.
                        eventsLeft = this.mDbAdapter.cleanupEvents(lastId, apikey);
                    }

                    Log.i(TAG, String.format(Locale.ENGLISH, "Events flushed. [left = %d]", eventsLeft));
                }

                if (eventsLeft <= 0) {
                    return;
                }
            }
        });
    }
    /**
     * Issues an asynchronous GET built from the base url plus each map entry as an encoded query
     * parameter; the callback runs on an OkHttp thread, not the caller's.
     */
    public static void sendClickRequest(String url, Map<String, String> params, Callback callback) {
        // 构建URL
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        String requestUrl = builder.build().toString();
        LogUtils.i("requestUrl==="+requestUrl);

        // 构建请求
        Request request = new Request.Builder()
                .url(requestUrl)
                .get()
                .build();

        // 执行请求
        client.newCall(request).enqueue(callback);
    }

    // 返回15天的毫秒数
    long getDataExpiration() {
        // 15 days in milliseconds: 1000 × 60 × 60 × 24 × 15 = 1,296,000,000.
        return 1000L * 60L * 60L * 24L * 15L;
    }
}
