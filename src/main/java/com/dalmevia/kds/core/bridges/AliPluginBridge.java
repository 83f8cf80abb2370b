/*
 * Routes account login and logout to an implementation created by reflection, presenting it as an
 * AccountPluginProtocol. Only loginAccount and logoutAccount are forwarded; the lifecycle,
 * initialization, binding, switching and cached-account methods are empty overrides. When no
 * implementation loaded, both forwarded calls answer at once through the callback with code -1 and
 * account info constructed with 20. The two convenience overloads build an empty configuration map
 * and adapt the result callback: login to an FFSocialAuthListener, and logout to nothing.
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

public class AliPluginBridge extends AccountPluginProtocol {
    /**
     * This class name is resolved once, in the private constructor reached through getInstance.
     */
    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.aliyun.AliYunAccountPluginImpl";

    private volatile AccountPluginProtocol __PluginImplementation = null;

    private final boolean usable;

    private volatile static AliPluginBridge __instance;

    public static AliPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (AliPluginBridge.class) {
                if (__instance == null) {
                    __instance = new AliPluginBridge();
                }
            }
        }
        return __instance;
    }

    public volatile boolean showOneKeyLogin = false;

    /**
     * A creation failure is logged as a warning and leaves the bridge unusable. usable never
     * changes afterwards.
     */
    private AliPluginBridge() {
        try {
            final Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (instance instanceof AccountPluginProtocol) {
                this.__PluginImplementation = (AccountPluginProtocol) instance;
                PlainLogger.d("AliPluginBridge Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
            PlainLogger.w("AliPluginBridge() called with throwable " + throwable);
        }
        this.usable = this.__PluginImplementation != null;
    }

    /**
     * Lifecycle and initialize calls are accepted and ignored, so the implementation never
     * receives them through this bridge.
     */
    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> configuration, StatusCallback pCallback) {
    }

    @Override
    public void loginAccount(Activity activity, HashMap<String, Object> configuration, ResultCallback<AuthorizedAccountInfo> pResultCallback) {
        PlainLogger.d("AliPluginBridge.loginAccount(...) called");
        // pResultCallback must be non-null here. It is invoked outside the try block, so a null
        // would throw to the caller.
        if (!this.usable) {
            pResultCallback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_ONE_KEY_LOGIN));
            return;
        }

        try {
            // If the implementation throws, the throwable is only logged, and this method does not
            // invoke pResultCallback itself.
            this.__PluginImplementation.loginAccount(activity, configuration, pResultCallback);
        } catch (Throwable throwable) {
            PlainLogger.e("AliPluginBridge.loginAccount(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void logoutAccount(Activity activity, HashMap<String, Object> configuration, ResultCallback<AuthorizedAccountInfo> pResultCallback) {
        PlainLogger.d("AliPluginBridge.logoutAccount(...) called");
        if (!this.usable) {
            pResultCallback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_ONE_KEY_LOGIN));
            return;
        }

        try {
            this.__PluginImplementation.logoutAccount(activity, configuration, pResultCallback);
        } catch (Throwable throwable) {
            PlainLogger.e("AliPluginBridge.logoutAccount(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    /**
     * Binding, unbinding, switching and cached-info retrieval are not forwarded. These methods
     * return without calling pResultCallback.
     */
    @Override
    public void bindAccount(Activity activity, HashMap<String, Object> configuration, ResultCallback<AuthorizedAccountInfo> pResultCallback) {
    }


    @Override
    public void unbindAccount(Activity activity, HashMap<String, Object> configuration, ResultCallback<AuthorizedAccountInfo> pResultCallback) {
    }

    @Override
    public void switchAccount(Activity activity, HashMap<String, Object> configuration, ResultCallback<AuthorizedAccountInfo> pResultCallback) {
    }

    @Override
    public void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> configuration, boolean pRefreshServerAuth, ResultCallback<AuthorizedAccountInfo> pResultCallback) {
    }

    /**
     * Success needs both error code 0 and a non-null value, and the user then carries only the
     * token and type 20. Every other outcome passes the original code and message with an empty
     * FFSocialUser. For example, an unusable bridge leads to onAuthFinish(-1, "", new
     * FFSocialUser()).
     */
    public void loginAccount(Activity activity, FFSocialAuthListener authListener) {
        loginAccount(activity, new HashMap<String, Object>(), new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int pErrorCode, String pErrorMessage, AuthorizedAccountInfo pCallbackValue) {
                if (pErrorCode == 0 && pCallbackValue != null) {
                    FFSocialUser ffuser = new FFSocialUser();
                    ffuser.token = pCallbackValue.getToken();
                    ffuser.type = 20;
                    authListener.onAuthFinish(pErrorCode, pErrorMessage, ffuser);
                } else {
                    authListener.onAuthFinish(pErrorCode, pErrorMessage, new FFSocialUser());
                }
            }
        });
    }

    /**
     * The logout result is discarded, so callers of this overload receive no notice of success or
     * failure.
     */
    public void logoutAccount(Activity activity) {
        PlainLogger.d("AliPluginBridge#start to logout the Ali account");

        logoutAccount(activity, new HashMap<String, Object>(), new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int pErrorCode, String pErrorMessage, AuthorizedAccountInfo pCallbackValue) {
            }
        });
    }
}
