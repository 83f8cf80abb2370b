/*
 * Routes account login and logout to an AccountPluginProtocol implementation that is looked up by
 * class name, so the surrounding code runs whether or not that implementation is packaged. The
 * process-wide instance tries to create the implementation once, in its constructor. Every later
 * call checks the resulting usable flag and either forwards to the implementation or answers the
 * callback at once with error code -1. The listener-based loginAccount and logoutAccount wrap the
 * protocol methods, and login turns an AuthorizedAccountInfo result into an FFSocialUser.
 * Lifecycle, switch, bind, unbind and cached-info calls do nothing and never invoke their
 * callbacks.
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

public class WXPluginBridge extends AccountPluginProtocol {

    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.wx.WXAccountPluginImpl";
    /**
     * Set only inside the constructor; stays null when the class is absent, cannot be built, or is
     * not an AccountPluginProtocol.
     */
    private volatile AccountPluginProtocol __PluginImplementation = null;
    private static volatile WXPluginBridge __instance = null;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from each running the
     * reflective constructor.
     */
    public static WXPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (WXPluginBridge.class) {
                if (__instance == null) {
                    __instance = new WXPluginBridge();
                }
            }
        }
        return __instance;
    }

    /**
     * Fixed at construction, so a bridge that failed to load never retries, and getInstance never
     * builds a second instance.
     */
    private final boolean usable;

    private WXPluginBridge() {
        super();
        try {
            Object implInstance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (implInstance instanceof AccountPluginProtocol) {
                this.__PluginImplementation = (AccountPluginProtocol) implInstance;
                PlainLogger.d("WXPluginBridge Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
            // Any failure here, including a missing class or a linkage error, is logged and leaves
            // the implementation null rather than making getInstance throw.
            PlainLogger.w("WXPluginBridge() called with throwable " + throwable);
        }
        this.usable = null != this.__PluginImplementation;
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> params, StatusCallback callback) {
        // nothing
    }

    @Override
    public void onApplicationCreate(Application application) {
        // nothing
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle bundle) {
        // nothing
    }

    @Override
    public void loginAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        PlainLogger.d("WXPluginBridge.loginAccount(...) called");
        // Without an implementation the caller still gets exactly one callback, with error code -1
        // and an empty message, so a listener waiting on it is not left hanging.
        if (!this.usable) {
            callback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_WECHAT));
            return;
        }
        // A throw from the implementation is only logged; whether the callback was already invoked
        // then depends on where the implementation failed.
        try {
            this.__PluginImplementation.loginAccount(activity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("WXPluginBridge.loginAccount(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void logoutAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        PlainLogger.d("WXPluginBridge.logoutAccount(...) called");
        if (!this.usable) {
            callback.callback(-1, "", new AuthorizedAccountInfo(23));
            return;
        }
        try {
            this.__PluginImplementation.logoutAccount(activity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("WXPluginBridge.logoutAccount(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void switchAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        // nothing
    }

    @Override
    public void bindAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        // nothing
    }

    @Override
    public void unbindAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        // nothing
    }

    @Override
    public void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> params, boolean b, ResultCallback<AuthorizedAccountInfo> resultCallback) {
        // nothing
    }

    /**
     * Adapts the protocol login to FFSocialAuthListener. Success means errorCode 0 with non-null
     * authData, and gives a user whose id is empty and whose code is copied from authData. Any
     * other outcome passes the code and message through with a blank FFSocialUser. For example,
     * with no implementation loaded the listener receives -1, an empty message and a new
     * FFSocialUser.
     */
    public void loginAccount(Activity activity, final FFSocialAuthListener authListener) {
        PlainLogger.d("WXPluginBridge#" + "start to login with DouYin account");
        loginAccount(activity, new HashMap<String, Object>(), new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int errorCode, String errorMessage, AuthorizedAccountInfo authData) {
                // 0 means success
                if (errorCode == 0 && authData != null) {
                    FFSocialUser socialUser = new FFSocialUser();
                    socialUser.id = "";
                    socialUser.code = authData.getCode();
                    socialUser.type = 11;
                    authListener.onAuthFinish(errorCode, errorMessage, socialUser);
                } else {
                    authListener.onAuthFinish(errorCode, errorMessage, new FFSocialUser());
                }
            }
        });
    }

    /**
     * The result, including the -1 reported when no implementation is loaded, is dropped by the
     * empty callback.
     */
    public void logoutAccount(Activity activity) {
        PlainLogger.d("WXPluginBridge#" + "start to logout the WeiXin account");
        logoutAccount(activity, new HashMap<String, Object>(), new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int errorCode, String errorMessage, AuthorizedAccountInfo authData) {
            }
        });
    }
}
