/*
 * Reads a channel value from the installed package through ChannelReader and caches it in a static
 * field for the rest of the process. A result longer than one character is cached as a raw string.
 * If that string parses as JSON holding the looked-up key, the cache is replaced by that key's
 * value. Only a non-empty cached value short-circuits later calls, so failed or empty reads are
 * retried on each call.
 */
package com.drataro.commonsdk.plugin.baidu.vid;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.appwalle.ChannelReader;
import com.drataro.commonsdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度渠道包读取Vid
 */
public class BaiduVidReader {
    private static final String TAG = "BaiduVidReader";
    private static volatile String theRetrievePackageVid = "";

    public static String retrievePackageVid(Context context){
        LogUtils.d(TAG, "retrievePackageVid(...) called");
        if (theRetrievePackageVid != null && !TextUtils.isEmpty(theRetrievePackageVid)) {
            return theRetrievePackageVid;
        }
        try {
            String bdVidJsonStringData = ChannelReader.get(context);
            LogUtils.d(TAG, "bdVidJsonStringData: " + bdVidJsonStringData);
            // Results of zero or one character are ignored, and a JSON parse error keeps the raw
            // string as the cached value.
            if (bdVidJsonStringData.length() > 1) {
                theRetrievePackageVid = bdVidJsonStringData;
                try {
                    final JSONObject theVDVidJsonObject = new JSONObject(bdVidJsonStringData);
                    if (theVDVidJsonObject.has("")) {
                        final String packageVidMaybe = theVDVidJsonObject.optString("");
                        theRetrievePackageVid = packageVidMaybe;
                        LogUtils.d(TAG, "theRetrievePackageVid: " + theRetrievePackageVid);
                    }
                } catch (JSONException jsonException) {
                    LogUtils.e(TAG, "retrievePackageVid(...) called with jsonException: " + jsonException);
                }
            }
        } catch (Throwable throwable) {
            // Any failure of the read, including a null result, is logged here and leaves the
            // cache as it was.
            LogUtils.e(TAG, "ChannelReader.get(context) called with error: " + throwable);
        }
        if (theRetrievePackageVid != null && !TextUtils.isEmpty(theRetrievePackageVid)) {
            return theRetrievePackageVid;
        }
        return "";
    }
}
