/*
 * Sends one app-launch tracking event to a server and keeps trying until the server accepts it.
 * initMBI stores the application context and hands the work to a cached thread pool. On that
 * thread, trackingTheAppLaunchEvent builds a JSON body from channel config, the sub-channel and
 * app data, and posts it synchronously. isSuccessful then reads the reply to decide whether the
 * event was accepted. The worker retries until a call succeeds, and the shared retryCount makes
 * each wait longer than the last.
 */
package com.dalmevia.kds.mbi;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dalmevia.kds.core.ZWCNServerURLs;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.AppUtil;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.dalmevia.kds.core.utils.ThreadPoolManager;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class WalleBIManager {


    private WalleBIManager() {

    }

    /**
     * The instance is created when WalleBIManagerHolder is first loaded, which the JVM does once
     * and thread-safely.
     */
    public static WalleBIManager getInstance() {
        return WalleBIManagerHolder.__INSTANCE;
    }

    private static final class WalleBIManagerHolder {
        static final WalleBIManager __INSTANCE = new WalleBIManager();
    }



    public String TAG = "WalleBIManager";

    //启动时调用
    public static final String KEY_LAUNCH_START = "launch_start";

    /**
     * Written by initMBI before the worker is submitted and read on that worker thread; volatile
     * keeps the write visible across threads.
     */
    private volatile Context mContext;


    public void initMBI(Context context) {
        // Only the application context is kept, so this singleton does not hold on to a
        // short-lived Activity that may have been passed in.
        mContext =  context.getApplicationContext();
        trackTheAppLaunchEvent();

    }


    /**
     * Delay multiplier for retries: it starts at 1, grows by one per failed attempt and is never
     * reset.
     */
    private final AtomicInteger retryCount = new AtomicInteger(1);

    private void trackTheAppLaunchEvent() {
        LogUtil.d(TAG, "trackTheAppLaunchEvent() called");
        ThreadPoolManager.CACHED_EXECUTOR_SERVICE.execute(new Runnable() {
            @Override
            public void run() {
                boolean flag = trackingTheAppLaunchEvent();
                while (!flag) { //死循环，直到埋点事件上报SDK服务器端
                    // Linear backoff: the first retry waits 3 s, the second 6 s, the third 9 s,
                    // and so on, with no cap on the number of attempts.
                    SystemClock.sleep(3000L * retryCount.getAndIncrement());
                    flag = trackingTheAppLaunchEvent();
                }
            }
        });
    }


    private boolean trackingTheAppLaunchEvent() {
        boolean flag = false;
        try {
            String eventKey;
            String subEvent;
            Map<String, Object> params = new TreeMap<String, Object>();
            eventKey = KEY_LAUNCH_START;
            subEvent = "launch_start";
            params.put("event", eventKey);
            params.put("subEvent", subEvent);
            params.put("packageName", mContext.getPackageName());
            params.put("dataVersion", "1.0");
            params.put("eventTag", "core");
            params.put("logSource", "sdk");
            String gameId = CPSChannelConfig.getInstance().getGameId();
            params.put("appId", gameId);

            String packageChannel = String.valueOf(CPSChannelConfig.getInstance().getChannel());
            params.put("pkgChannel", packageChannel);
            String subChannel = AppUtil.getMediaPackageSubChannel(ActivityUtil.getInstance().getAct());
            // When no sub-channel is found, the package channel is reported in its place, so
            // channel 5 gives subChannel "5".
            if (TextUtils.isEmpty(subChannel)) {
                subChannel = packageChannel;
            }
            params.put("subChannel", subChannel);
            params.put("properties", FFAppData.toJSON());

            String rspJSONString = null;
            JSONObject jsonBody = new JSONObject(params);
            rspJSONString = OkHttpUtils.syncPostRequest(ZWCNServerURLs.getMBIReportTrackingUrl(mContext), jsonBody);
            OkHttpUtils.http_status = null;
            OkHttpUtils.cost = null;
            flag = isSuccessful(rspJSONString);
        } catch (Throwable e) {
            LogUtil.e(TAG, "trackingTheAppLaunchEvent(...) called with error:" + e);
            flag = false;
        }
        if (flag) {
            LogUtil.d(TAG, KEY_LAUNCH_START + "事件上报SDK服务器端成功");
        }
        return flag;
    }


    /**
     * Returns true only when the body is non-empty, parses as a JSON object and has "code" equal
     * to 0. A missing code defaults to -1, so {"msg":"ok"} fails while {"code":0} succeeds.
     */
    private boolean isSuccessful(String respJSONString) {
        if (TextUtils.isEmpty(respJSONString)) {
            return false;
        } else {
            try {
                JSONObject rspJSONObject = new JSONObject(respJSONString);
                int status_code = rspJSONObject.optInt("code", -1);
                return status_code == 0;
            } catch (Throwable e) {
                return false;
            }
        }
    }



}
