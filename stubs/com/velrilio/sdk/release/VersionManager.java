/*
 * Stand-in for the WindMill/ToBid ad SDK's version record (com.velrilio.sdk.release.VersionManager):
 * the version of the loaded core, kept in the app's SharedPreferences "velrilio_sdk".
 */
package com.velrilio.sdk.release;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionManager {
    public static final class Holder {
        public static final VersionManager instance = new VersionManager();

        public static VersionManager getInstance() {
            return instance;
        }
    }

    public void saveVersion(Context context, String version) {
        prefs(context).edit().putString("core_version", version).commit();
    }

    public String getVersion(Context context) {
        return prefs(context).getString("core_version", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("velrilio_sdk", Context.MODE_PRIVATE);
    }
}
