/*
 * Application subclass that publishes itself as CpsSdk.mApplication and starts SDK services at
 * process start: shared preferences first, then statistics pre-initialization, device identifier
 * setup and the DouXiao bridge.
 */
package com.dalmevia.kds.platform;

import android.app.Application;
import android.content.Context;

import com.dalmevia.kds.core.bridges.DouXiaoPluginBridge;
import com.dalmevia.kds.core.bridges.StatisticsPluginBridge;
import com.drataro.commonsdk.utils.sp.SharePreferenceHelper;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.MSADeviceIdUtil;

public class CpsApplication extends Application {

    private static CpsApplication _INSTANCE = null;

    public static CpsApplication getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new CpsApplication();
        }
        return _INSTANCE;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtil.d("CpsApplication", "attachBaseContext(...) called");
        // Set here as well as in onCreate so the reference is already available during
        // attachBaseContext, before onCreate runs.
        CpsSdk.mApplication = this;
        _INSTANCE = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("CpsApplication", "onCreate() called");
        CpsSdk.mApplication = this;


        SharePreferenceHelper.init(this);

        StatisticsPluginBridge.getInstance().preInit(this);
        MSADeviceIdUtil.initMSA(this);
        DouXiaoPluginBridge.getInstance().onApplicationCreate(this);

    }

}
