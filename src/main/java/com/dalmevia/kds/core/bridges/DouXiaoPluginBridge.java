/*
 * Account login and logout are relayed to an implementation class created by name at run time, and
 * the bridge stays harmless when that class is missing. One lazily built instance stores the
 * loaded AccountPluginProtocol and a final usable flag. The lifecycle, initialize, login and
 * logout methods check the flag and delegate inside a try that logs and swallows any Throwable.
 * When the bridge is unusable, or the implementation throws, initialize, login and logout answer
 * their callback with a failure. The two convenience methods at the end wrap the callback-based login and logout,
 * turning a login result into an FFSocialUser for an FFSocialAuthListener.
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

public class DouXiaoPluginBridge extends AccountPluginProtocol {

    /**
     * Volatile so the unlocked check in getInstance sees either null or a fully built bridge.
     */
    private static volatile DouXiaoPluginBridge __instance = null;
    private volatile AccountPluginProtocol __PluginImplementation = null;
    private final boolean usable;

    /**
     * Loaded through ReflectionUtils; only an AccountPluginProtocol instance is kept.
     */
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.minigame.DouXiaoSdkPluginImpl";

    /**
     * Double-checked locking ensures a single bridge even when the first calls race.
     */
    public static DouXiaoPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (DouXiaoPluginBridge.class) {
                if (__instance == null) {
                    __instance = new DouXiaoPluginBridge();
                }
            }
        }

        return __instance;
    }

    /**
     * Any Throwable during loading is logged as a warning rather than propagated, and usable is
     * then set from whether an implementation was stored.
     */
    private DouXiaoPluginBridge() {
        try {
            Object o = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (o instanceof AccountPluginProtocol) { __PluginImplementation = (AccountPluginProtocol) o;
                PlainLogger.d("DouXiaoPluginBridge Implementation Loaded Successfully"); }
        } catch (Throwable th) {
            PlainLogger.w("DouXiaoPluginBridge() called with throwable " + th);
        }
        usable = (__PluginImplementation != null);
    }

    @Override
    public void onApplicationCreate(Application application) {
        PlainLogger.d("DouXiaoPluginBridge.onApplicationCreate(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.onApplicationCreate(application);
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPluginBridge.onApplicationCreate(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle bundle) {
        PlainLogger.d("DouXiaoPluginBridge.onActivityCreate(...) called");
        if (!usable) {
            return;
        }
        try {
            __PluginImplementation.onActivityCreate(activity, bundle);
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPluginBridge.onActivityCreate(...) called " + ",  throwable:" + e.getMessage());
        }
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> info, StatusCallback statusCallback) {
        PlainLogger.d("DouXiaoPluginBridge.initialize(...) called");
        if (!usable) {
            statusCallback.onFinished(false);
            return;
        }
        try {
            __PluginImplementation.initialize(activity, info, statusCallback);
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPluginBridge.initialize(...) called " + ",  throwable:" + e.getMessage());
            statusCallback.onFinished(false);
        }
    }

    @Override
    public void loginAccount(Activity activity, HashMap<String, Object> info, ResultCallback<AuthorizedAccountInfo> authResultCallback) {
        PlainLogger.d("DouXiaoPluginBridge.loginAccount(...) called");
        if (!usable) {
            authResultCallback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_DOUXIAO));
            return;
        }
        try {
            __PluginImplementation.loginAccount(activity, info, authResultCallback);
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPluginBridge.loginAccount(...) called " + ",  throwable:" + e.getMessage());
            authResultCallback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_DOUXIAO));
        }
    }

    @Override
    public void logoutAccount(Activity activity, HashMap<String, Object> info, ResultCallback<AuthorizedAccountInfo> authResultCallback) {
        PlainLogger.d("DouXiaoPluginBridge.logoutAccount(...) called");
        if (!usable) {
            authResultCallback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_DOUXIAO));
            return;
        }
        try {
            __PluginImplementation.logoutAccount(activity, info, authResultCallback);
        } catch (Throwable e) {
            PlainLogger.e("DouXiaoPluginBridge.logoutAccount(...) called " + ",  throwable:" + e.getMessage());
            authResultCallback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_DOUXIAO));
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
    public void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> info, boolean fetchProfile, ResultCallback<AuthorizedAccountInfo> authResultCallback) {

    }

    /**
     * Goes through this class's three-argument loginAccount, so the usable check and failure
     * answer above apply. Example: with usable false the callback gets -1, the else branch runs,
     * and the listener receives -1, an empty message and a blank FFSocialUser. On code 0 with
     * non-null info, the user carries the token from the account info, an empty id and type 24.
     * Any other outcome yields a new blank FFSocialUser with the original code and message.
     */
    public void loginAccount(Activity activity,FFSocialAuthListener authListener){
        PlainLogger.d("DouXiaoPluginBridge#start to login with DouYin account");
        this.loginAccount(activity, new HashMap<>(), new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int i, String s, AuthorizedAccountInfo authorizedAccountInfo) {
                if (i == 0 && authorizedAccountInfo != null) {
                    FFSocialUser ffLoginUser = new FFSocialUser();
                    ffLoginUser.id = "";
                    ffLoginUser.token = authorizedAccountInfo.getToken();
                    ffLoginUser.type = 24;
                    authListener.onAuthFinish(i, s, ffLoginUser);
                } else {
                    authListener.onAuthFinish(i, s, new FFSocialUser());
                }
            }
        });
    }

    /**
     * Sends an empty info map with a callback that discards the code and message, so this method
     * gives its caller no indication of the logout outcome.
     */
    public void logoutAccount(Activity activity) {
        PlainLogger.d("DouXiaoPluginBridge#start to logout the DouYin account");
        this.logoutAccount(activity, new HashMap<>(), new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int i, String s, AuthorizedAccountInfo authorizedAccountInfo) {

            }
        });
    }
}
