/*
 * Application-level hooks named after Application onCreate, onTerminate, onConfigurationChanged
 * and attachBaseContext; only onAppCreate receives the Application itself.
 */
package com.drataro.core.plugin;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationLifecycle {


    void onAppCreate(Application pApplication);

    void onAppTerminate();

    void onAppConfigurationChanged(Configuration newConfig);

    void onAttachBaseContext(Context base);

}
