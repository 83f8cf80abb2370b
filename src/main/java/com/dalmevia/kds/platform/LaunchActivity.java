/*
 * Entry activity that shows the GDPR prompt and forwards the answer to Unity as "true" or "false".
 * On agreement it starts MainActivity if that has not been created yet, and in every case it
 * finishes itself.
 */
package com.dalmevia.kds.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

public class LaunchActivity extends Activity {

    private static final String LOG_TAG = "LaunchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(LOG_TAG, "onCreate(...) called");
        CpsSdk.getInstance().showGdpr(this, new ICallback<Boolean>() {
            @Override
            public void callback(Boolean agree) {
                LogUtil.d(LOG_TAG, "hasAgreed: " + agree);
                UnityPlayer.UnitySendMessage("CPSSDKCallback","GdprCallback", String.valueOf(agree));
                // MainActivity.mainActivity is set in MainActivity.onCreate, so a non-null value
                // that is not finishing means the game activity already exists and is not started again.
                if(MainActivity.mainActivity != null && MainActivity.mainActivity.isFinishing())
                {
                    MainActivity.mainActivity = null;
                }
                if(agree && MainActivity.mainActivity == null)
                {
                    Intent intent =new Intent(LaunchActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                LaunchActivity.this.finish();
            }
        });

    }
}
