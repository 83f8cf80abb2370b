/*
 * Holds two identifiers read from a JSON configuration string, an app id and a reward placement
 * id, in a lazily created process-wide singleton. init parses the outer object, reparses the value
 * under "ToBid" as its own JSON, and copies each key only when it is present. A later init
 * therefore leaves absent keys at their earlier values.
 */
package com.zalrolio.sdk.ad;

import com.dalmevia.kds.core.utils.LogUtil;

import org.json.JSONObject;

public class CPSSDKConfig_ToBid {
    private static final String TAG = "CPSSDKConfig_ToBid";
    /**
     * Volatile so a value written by init on one thread is seen by getters on another; stays null
     * until init finds the key.
     */
    private volatile String toBid_appId;
    private volatile String toBid_rewardId;

    private CPSSDKConfig_ToBid() {

    }

    public String getToBid_appId() {
        return toBid_appId;
    }

    public String getToBid_rewardId() {
        return toBid_rewardId;
    }

    public static CPSSDKConfig_ToBid getInstance() {
        return ToBidConfigHolder.INSTANCE;
    }


    /**
     * Any parse failure is caught and logged, leaving both fields unchanged; this covers a null or
     * malformed string, or a "ToBid" value that is not JSON.
     */
    public void init(String jsonString) {
        try {
            LogUtil.d("CPSSDKConfig_ToBid", "init(...) called with jsonString:" + jsonString );
            JSONObject jsonObject = new JSONObject(jsonString);
            if(jsonObject.has("ToBid")){
                // optString returns a nested object as its JSON text, so "ToBid" may hold either
                // an embedded object or a JSON string.
                String toBidSDKParams = jsonObject.optString("ToBid");
                JSONObject jsonObject_ToBid = new JSONObject(toBidSDKParams);
                if(jsonObject_ToBid.has("appId")){
                    toBid_appId = jsonObject_ToBid.optString("appId");
                    LogUtil.d(TAG, "toBid_appId:" + toBid_appId);
                }
                if(jsonObject_ToBid.has("rewardId")){
                    toBid_rewardId = jsonObject_ToBid.optString("rewardId");
                    LogUtil.d(TAG, "toBid_rewardId:" + toBid_rewardId);
                }
            }
        }catch (Exception e) {
            LogUtil.e("CPSSDKConfig_ToBid", "init(...) called with error:" + e);
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, once and without
     * explicit locking.
     */
    private static final class ToBidConfigHolder {
        private static final CPSSDKConfig_ToBid INSTANCE = new CPSSDKConfig_ToBid();
    }
}
