/*
 * Wires the SDK into process start-up and keeps track of the foreground Unity activity.
 * attachBaseContext sets up logging, app utilities, shared preferences and the config manager in
 * every process. onCreate then registers activity lifecycle forwarding. The WalleSDK entry points
 * run only when isMainProcess finds that the current process is named after the package. Lifecycle
 * callbacks are filtered to UnityPlayerActivity instances and relayed to PluginManager, and the
 * resumed one is stored in a static field that getCurrent exposes.
 */
package com.drataro.commonsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.drataro.commonsdk.data.WalleAppData;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.LogUtils;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SPUtils;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.commonsdk.utils.sp.SharePreferenceHelper;
import com.drataro.core.utils.PluginManager;

public class WalleSDKApplication extends Application {

    private String TAG = getClass().getSimpleName();

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned before any other set-up so the calls below can already reach the application;
        // onCreate assigns the same instance again.
        WalleApp.application = this;
        // Debug logging is switched on unconditionally, in every process.
        LogUtils.setDebug(true);
        AppUtils.init(this);
        SPUtils.init(this);
        SdkConfigManager.getInstance().init(base);

        // A sub process such as one named com.game:remote runs this same class but skips the SDK
        // hook, because its process name differs from the package name.
        if (isMainProcess(base))
            WalleSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered in every process, not only the main one, so lifecycle forwarding does not
        // depend on the process check.
        registerLifecycle(this);

        WalleApp.application = this;

        // App data and the preference helper are set up only in the main process, and before
        // WalleSDK.onAppCreate runs.
        if (isMainProcess(this)) {
            WalleAppData.getInstance().init(this);
            SharePreferenceHelper.init(this);
            WalleSDK.getInstance().onAppCreate(this);
        } else {
            LogUtils.d(TAG, "application onCreate called in sub process. do not init again...");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isMainProcess(this))
            WalleSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (isMainProcess(this)) {
            WalleSDK.getInstance().onAppTerminate();
        }
    }

    /**
     * Returns true when the package name equals the current process name. For example, com.game
     * against com.game gives true and com.game:remote gives false. If the lookup throws, the
     * process is treated as the main one.
     */
    private boolean isMainProcess(Context base) {
        try {
            return base.getPackageName().equals(getCurrentProcessName(base));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Scans every running process for this pid. The last match wins, and if nothing matches an
     * empty string comes back, which makes isMainProcess return false. Any exception here
     * propagates to isMainProcess.
     */
    private String getCurrentProcessName(Context base) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) base.getSystemService
                (Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    /**
     * Written from lifecycle callbacks and read through getCurrent from any thread, hence
     * volatile. It is null before the first resume and whenever no Unity activity is resumed.
     */
    private static volatile Activity current = null;

    public static Activity getCurrent() {
        return current;
    }

    private void registerLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof UnityPlayerActivity) {
                    Logger.i("WalleSDK 2.0 onCreate");
                    PluginManager.getInstance().onCreate(savedInstanceState, activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity instanceof UnityPlayerActivity) {
                    Logger.i("WalleSDK 2.0 onStart");
                    PluginManager.getInstance().onStart(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof UnityPlayerActivity) {
                    Logger.i("WalleSDK 2.0 onResume");
                    // Set before PluginManager.onResume, so code it runs can already get the
                    // activity through getCurrent.
                    current = activity;
                    PluginManager.getInstance().onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity instanceof UnityPlayerActivity) {
                    Logger.i("WalleSDK 2.0 onPause");
                    // Cleared only when the pausing activity is the stored one, so a pause
                    // arriving from another instance cannot wipe out a different resumed activity.
                    if (activity == current) {
                        current = null;
                    }
                    PluginManager.getInstance().onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity instanceof UnityPlayerActivity) {
                    Logger.i("WalleSDK 2.0 onStop");
                    PluginManager.getInstance().onStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (activity instanceof UnityPlayerActivity) {
                    Logger.i("WalleSDK 2.0 onSaveInstanceState");
                    PluginManager.getInstance().onSaveInstanceState(outState);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof UnityPlayerActivity) {
                    Logger.i("WalleSDK 2.0 onDestroy");
                    PluginManager.getInstance().onDestroy();
                }
            }

        });
    }
}
