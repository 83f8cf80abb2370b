/*
 * Activity lifecycle and input hooks a plugin can receive, named after the Android Activity
 * callbacks. Only onStart and onCreate receive the Activity, so an implementation that needs it in
 * later callbacks must keep it from those calls.
 */
package com.drataro.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface IActivityLifecycle {

   /*****************************     以下为原生生命周期   ******************************************/

    void onStart(Activity pActivity);

    /***
     * @param pActivity 用来区分当前生命周期是哪个activity的生命周期
     */
    void onCreate(Bundle pBundle, Activity pActivity);

    void onNewIntent(Intent pIntent);

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle pBundle);

    void onRestoreInstanceState(Bundle pBundle);

    /**
     * Unlike the other hooks, getResources takes the current Resources and returns the Resources
     * to use, so an implementation can hand back a substitute.
     */
    Resources getResources(Resources pResources);

    void onConfigurationChanged(Configuration pConfig);

    void onDestroy();

    /***
     * 窗口焦点变化时的回调
     * @param pHasFocus true为窗口获得焦点， false为窗口失去焦点
     */
    void onWindowFocusChanged(boolean pHasFocus);

    void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent);

    void onBackPressed();

    /**
     * Both dispatch methods return a boolean, following the Activity methods of the same names,
     * where true means the event was consumed.
     */
    boolean dispatchKeyEvent(KeyEvent pEvent);

    boolean dispatchTouchEvent(MotionEvent pEvent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

}
