/*
 * Callbacks that forward each stage of a host Activity's lifecycle to an implementer, together
 * with new intents, activity results, configuration changes and permission results.
 */
package com.drataro.commonsdk.zwcnpros;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity的生命周期接口
 */
public interface IActivityLifecycle {

    void onActivityCreate(Activity activity, final Bundle savedInstanceState);

    void onActivityStart(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityNewIntent(Activity activity, final Intent data);

    /**
     * Receives the requestCode and resultCode of a finished startActivityForResult call, plus the
     * intent it returned.
     */
    void onActivityActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data);

    void onActivityRestart(Activity serviceActivity);

    void onActivityStop(Activity activity);

    void onActivityConfigurationChanged(Activity activity, final Configuration newConfig);

    /**
     * permissions and grantResults are parallel arrays, as the platform delivers them.
     */
    void onActivityRequestPermissionsResult(Activity activity,
                                           final int requestCode, final String[] permissions, final int[] grantResults);

    void onActivityPause(Activity activity);

    void onActivityDestroy(Activity activity);

}
