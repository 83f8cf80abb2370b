/*
 * Unity player activity that records itself in a static field for LaunchActivity to check and
 * passes each resume to the statistics bridge.
 */
package com.dalmevia.kds.platform;

import android.os.Bundle;

import com.dalmevia.kds.core.bridges.StatisticsPluginBridge;
import com.dalmevia.kds.core.utils.LogUtil;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    private static final String LOG_TAG = "MainActivity";

    /**
     * Set in onCreate and not cleared in this class, so once the activity has been created it
     * stays non-null here.
     */
    public static volatile MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(LOG_TAG, "onCreate(...) called");
        mainActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(LOG_TAG, "onResume() called");
        StatisticsPluginBridge.getInstance().onResume(this);
    }

}
