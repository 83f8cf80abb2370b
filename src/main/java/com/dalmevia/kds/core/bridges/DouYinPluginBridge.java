/*
 * Account login and logout are relayed to an implementation class loaded by name, so the account
 * feature can be compiled in without its implementation. A lazily built single instance keeps that
 * implementation and a final usable flag. loginAccount and logoutAccount check the flag and answer
 * their callback with a failure when it is false; otherwise they delegate inside a try that logs
 * any Throwable and then answers with a failure. The last two methods adapt the callback-based login and logout for
 * FFSocialAuthListener callers.
 */
package com.dalmevia.kds.core.bridges;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalmevia.kds.core.FFType;
import com.dalmevia.kds.core.social.FFSocialAuthListener;
import com.dalmevia.kds.core.social.FFSocialUser;
import com.dalmevia.kds.core.utils.PlainLogger;
import com.dalmevia.kds.core.utils.ReflectionUtils;
import com.drataro.commonsdk.zwcnpros.AccountPluginProtocol;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.zwcnpros.models.AuthorizedAccountInfo;

import java.util.HashMap;

public class DouYinPluginBridge extends AccountPluginProtocol {

    /**
     * Volatile so a thread passing the unlocked check in getInstance sees a fully constructed
     * bridge.
     */
    private static volatile DouYinPluginBridge __instance = null;
    /**
     * Set only by the constructor, and only when the loaded object is an AccountPluginProtocol.
     */
    private volatile AccountPluginProtocol __PluginImplementation = null;
    private final boolean usable;

    /**
     * Class name resolved through ReflectionUtils.createDefaultInstance when the single bridge is
     * first built.
     */
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.douyinapi.DouYinAccountPluginImpl";

    /**
     * Double-checked locking, with the second null test inside the lock preventing a second bridge
     * when threads race on first use.
     */
    public static DouYinPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (DouYinPluginBridge.class) {
                if (__instance == null) {
                    __instance = new DouYinPluginBridge();
                }
            }
        }

        return __instance;
    }

    /**
     * Construction never fails: a loading Throwable is logged as a warning, and usable is computed
     * after the try so the final field is set on every path.
     */
    private DouYinPluginBridge() {
        try {
            Object o = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (o instanceof AccountPluginProtocol) { __PluginImplementation = (AccountPluginProtocol) o;
                PlainLogger.d("DouYinPluginBridge Implementation Loaded Successfully"); }
        } catch (Throwable th) {
            PlainLogger.w("DouYinPluginBridge() called with throwable " + th);
        }
        usable = (__PluginImplementation != null);
    }

    @Override
    public void loginAccount(Activity activity, HashMap<String, Object> info, ResultCallback<AuthorizedAccountInfo> authResultCallback) {
        PlainLogger.d("DouYinPluginBridge.loginAccount(...) called");
        if (!usable) {
            authResultCallback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_DOUYIN));
            return;
        }
        try {
            __PluginImplementation.loginAccount(activity, info, authResultCallback);
        } catch (Throwable e) {
            PlainLogger.e("DouYinPluginBridge.loginAccount(...) called " + ",  throwable:" + e.getMessage());
            authResultCallback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_DOUYIN));
        }
    }

    @Override
    public void logoutAccount(Activity activity, HashMap<String, Object> info, ResultCallback<AuthorizedAccountInfo> authResultCallback) {
        PlainLogger.d("DouYinPluginBridge.logoutAccount(...) called");
        if (!usable) {
            authResultCallback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_DOUYIN));
            return;
        }
        try {
            __PluginImplementation.logoutAccount(activity, info, authResultCallback);
        } catch (Throwable e) {
            PlainLogger.e("DouYinPluginBridge.logoutAccount(...) called " + ",  throwable:" + e.getMessage());
            authResultCallback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_DOUYIN));
        }
    }

    @Override
    public void bindAccount(Activity activity, HashMap<String, Object> info, ResultCallback<AuthorizedAccountInfo> authResultCallback) {

    }

    @Override
    public void switchAccount(Activity activity, HashMap<String, Object> info, ResultCallback<AuthorizedAccountInfo> authResultCallback) {

    }

    @Override
    public void unbindAccount(Activity activity, HashMap<String, Object> info, ResultCallback<AuthorizedAccountInfo> authResultCallback) {

    }

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle bundle) {

    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> info, StatusCallback statusCallback) {

    }

    @Override
    public void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> info, boolean fetchProfile, ResultCallback<AuthorizedAccountInfo> authResultCallback) {

    }

    /**
     * Dispatches to the three-argument loginAccount above. Example: code 0 with non-null info
     * produces a user with the info's token, an empty id and type 23. Code -1 from an unusable
     * bridge, or null info, produces a blank FFSocialUser carrying the original code and message.
     */
    public void loginAccount(Activity activity,FFSocialAuthListener authListener){
        PlainLogger.d("DouYinPluginBridge#start to login with DouYin account");
        this.loginAccount(activity, new HashMap<>(), new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int i, String s, AuthorizedAccountInfo authorizedAccountInfo) {
                if (i == 0 && authorizedAccountInfo != null) {
                    FFSocialUser ffLoginUser = new FFSocialUser();
                    ffLoginUser.id = "";
                    ffLoginUser.token = authorizedAccountInfo.getToken();
                    ffLoginUser.type = 23;
                    authListener.onAuthFinish(i, s, ffLoginUser);
                } else {
                    authListener.onAuthFinish(i, s, new FFSocialUser());
                }
            }
        });
    }

    /**
     * Uses an empty info map and a callback that ignores its arguments, so the caller receives no
     * logout result from this method.
     */
    public void logoutAccount(Activity activity) {
        PlainLogger.d("DouYinPluginBridge#start to logout the DouYin account");
        this.logoutAccount(activity, new HashMap<>(), new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int i, String s, AuthorizedAccountInfo authorizedAccountInfo) {

            }
        });
    }
}
