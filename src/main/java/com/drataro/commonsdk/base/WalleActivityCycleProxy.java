/*
 * The Activity events a WalleChannelPlugin receives from the game, named after the Activity
 * callbacks; onCreate, onStart, onStop and onDestroy also name the activity.
 */
package com.drataro.commonsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface WalleActivityCycleProxy {

    void onCreate(Bundle savedInstanceState, Activity activity);

    void onStart(Activity activity);

    void onRestart();

    void onResume();

    void onPause();

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
