/*
 * Shows the privacy dialog at launch. Once the user agrees, it opens WalleSDKMainActivity and
 * finishes itself.
 */
package com.drataro.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.utils.Logger;

public class WalleSDKLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WalleSDK.getInstance().showPrivacyDialog(this, new StatusCallback() {
            @Override
            public void onFinished(boolean agreed) {
                // On refusal nothing happens and this activity stays open. On agreement, the main
                // activity starts only if WalleSDKMainActivity.mainActivity is null or finishing;
                // otherwise this activity also stays open.
                if (agreed) {
                    Logger.i("已同意隐私");
                    if (WalleSDKMainActivity.mainActivity == null
                            || WalleSDKMainActivity.mainActivity.isFinishing()) {
                        Intent launchIntent = new Intent(WalleSDKLaunchActivity.this,
                                WalleSDKMainActivity.class);
                        startActivity(launchIntent);
                        finish();
                    }
                }
            }
        });
    }


}
