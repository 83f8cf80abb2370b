/*
 * Reads URL strings from the app's string resources by resource name, falling back to a caller
 * default, and reports a fixed SDK version string.
 */
package com.dalmevia.kds.global.util;

import android.content.Context;

public class PlatformSdkUtil {
    public static String getUrlStringValue(Context context, String key, String defValue) {
        String result = "";
        try {
            final String packageName = context.getPackageName();
            // getIdentifier returns 0 when no string resource has this name, so result stays empty
            // and the default is returned.
            int keyRsID = context.getResources().getIdentifier(key, "string",
                    packageName);
            if (keyRsID > 0) {
                result = context.getResources().getString(keyRsID);
            }
        } catch (Exception e) {
            result = "";
        }
        // Any value without "http", including a missing resource or a lookup that threw, yields
        // defValue.
        if (result.contains("http")) {
            return result;
        } else {
            return defValue;
        }
    }

    public static String getSDKVersion() {
        return "2.11.5";
    }
}
