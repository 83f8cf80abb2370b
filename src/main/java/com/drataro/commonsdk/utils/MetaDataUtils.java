/*
 * Reads typed values from the meta-data entries of the app's own manifest through PackageManager,
 * and getAppMetaData is shared by the three typed readers. Each reader returns a default (empty
 * string, 0 or false) when the Bundle is null or the key is absent.
 */
package com.drataro.commonsdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtils {

   public static final String   FF_SDK_VERSION_CODE = "FF_SDK_VERSION_CODE";

    /**
     * 读取String
     * @param key
     * @return
     */
    public static String getAppMetaDataString(String key) {
        Bundle data = getAppMetaData();
        String ret =  "";
        if (data == null) {
            return ret;
        }
        // Bundle.getString returns null for a key whose value was stored as another type, such as
        // a number, so that case also ends as an empty string.
        String value = data.getString(key);
        if (value != null) {
            ret = value;
        }
        return ret;
    }

    /**
     * 读取int
     * @param key
     * @return
     */
    public static int getAppMetaDataInt(String key) {
        Bundle data = getAppMetaData();
        int ret = 0;
        if (data == null) {
            return ret;
        }

        ret = data.getInt(key, ret);
        return ret;
    }

    /**
     * 读取boolean
     * @param key
     * @return
     */
    public static boolean getAppMetaDataBoolean(String key) {
        Bundle data = getAppMetaData();
        boolean ret = false;
        if (data == null) {
            return ret;
        }

        ret = data.getBoolean(key, ret);
        return ret;
    }


    /**
     * 获取应用的meta-data
     * @return
     */
    public static Bundle getAppMetaData() {
        Bundle bundle = null;
        try {
            PackageManager pm = AppUtils.getApp().getPackageManager();
            // A failed package lookup is printed and yields null, and an app with no meta-data
            // also yields a null Bundle.
            ApplicationInfo info = pm.getApplicationInfo(
                    AppUtils.getApp().getPackageName(), PackageManager.GET_META_DATA);
            bundle = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return bundle;
    }

}
