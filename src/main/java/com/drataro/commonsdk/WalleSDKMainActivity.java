/*
 * A Unity player activity that records itself in a static field and forwards resume, configuration
 * and new-intent events to PluginManager.
 */
package com.drataro.commonsdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.drataro.core.utils.PluginManager;

public class WalleSDKMainActivity extends com.unity3d.player.UnityPlayerActivity {

    /**
     * Assigned in onCreate and never cleared here, so once set it stays non-null even after
     * destruction. WalleSDKLaunchActivity reads it to decide whether to start this activity.
     */
    public static WalleSDKMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As a UnityPlayerActivity, this activity is also relayed by the application's lifecycle
        // callbacks, so PluginManager.onResume runs twice for each resume.
        PluginManager.getInstance().onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PluginManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginManager.getInstance().onNewIntent(intent);
    }

}
