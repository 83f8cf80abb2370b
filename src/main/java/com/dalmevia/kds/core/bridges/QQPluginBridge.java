/*
 * Adapts AccountPluginProtocol calls to an account implementation created by reflection, and adds
 * two convenience methods that turn its results into FFSocialUser callbacks. Only the map-based
 * loginAccount and logoutAccount are forwarded; the lifecycle, cached-info, bind, unbind and
 * switch overrides do nothing. When the implementation could not be created, both forwarded
 * methods answer the callback at once with status -1, an empty message and a new
 * AuthorizedAccountInfo(FFType.TYPE_QQ). The listener-based loginAccount calls the map-based one with an empty
 * map and converts its result for the listener.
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

public class QQPluginBridge extends AccountPluginProtocol {

    /**
     * Volatile for the double-checked getInstance, so that no thread sees a partly built bridge.
     */
    private static volatile QQPluginBridge __instance = null;

    public static QQPluginBridge getInstance() {
        if (__instance == null) {
            synchronized (QQPluginBridge.class) {
                if (__instance == null) {
                    __instance = new QQPluginBridge();
                }
            }
        }
        return __instance;
    }

    private static final String PLUGIN_IMPL_CLASS_FULL_NAME = "com.dalmevia.kds.qq.QQAccountPluginImpl";

    /**
     * Null unless reflective creation yields an AccountPluginProtocol. The usable flag below
     * mirrors that result and is never recomputed.
     */
    private volatile AccountPluginProtocol __PluginImplementation = null;
    private final boolean usable;

    private QQPluginBridge() {
        super();
        try {
            Object instance = ReflectionUtils.createDefaultInstance(PLUGIN_IMPL_CLASS_FULL_NAME);
            if (instance instanceof AccountPluginProtocol) {
                __PluginImplementation = (AccountPluginProtocol) instance;
                PlainLogger.d("QQPluginBridge Implementation Loaded Successfully");
            }
        } catch (Throwable throwable) {
            PlainLogger.w("QQPluginBridge() called with throwable " + throwable);
        }
        usable = (__PluginImplementation != null);
    }

    @Override
    public void initialize(Activity activity, HashMap<String, Object> config, StatusCallback callback) {
        //do nothing
    }


    @Override
    public void onApplicationCreate(Application app) {
        //do nothing
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        //do nothing
    }

    @Override
    public void loginAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        PlainLogger.d("QQPluginBridge.logoutAccount(...) called");
        if (!usable) {
            // Answers synchronously so that a caller waiting on the callback still gets a result.
            // The callback must be non-null here, since it is called directly.
            callback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_QQ));
            return;
        }
        try {
            // The implementation is responsible for calling back. A Throwable thrown from it is
            // only logged, and this bridge then does not call the callback itself.
            __PluginImplementation.loginAccount(activity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("QQPluginBridge.logoutAccount(...) called , throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void logoutAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
        PlainLogger.d("QQPluginBridge.logoutAccount(...) called");
        if (!usable) {
            callback.callback(-1, "", new AuthorizedAccountInfo(FFType.TYPE_QQ));
            return;
        }
        try {
            __PluginImplementation.logoutAccount(activity, params, callback);
        } catch (Throwable throwable) {
            PlainLogger.e("QQPluginBridge.logoutAccount(...) called ,  throwable:" + throwable.getMessage());
        }
    }

    @Override
    public void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> params, boolean silently, ResultCallback<AuthorizedAccountInfo> callback) {
      //do nothing
    }

    @Override
    public void bindAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {
      //do nothing
    }

    @Override
    public void unbindAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {

    }

    @Override
    public void switchAccount(Activity activity, HashMap<String, Object> params, ResultCallback<AuthorizedAccountInfo> callback) {

    }

    /**
     * 用户授权登录接口
     *
     * @param activity 上下文
     * @param listener 登录回调
     */
    public void loginAccount(Activity activity, FFSocialAuthListener listener) {
        PlainLogger.d("QQPluginBridge#start to login with qq account");
        // An empty params map is passed, so the implementation receives no extra login options.
        HashMap<String, Object> params = new HashMap<>();
        loginAccount(activity, params, new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int statusCode, String message, AuthorizedAccountInfo authorizedAccountInfo) {
                // Status 0 with non-null info is the only success path. For example, status 0 with
                // null info falls to the else branch and reports status 0 with an empty user.
                if (statusCode == 0 && authorizedAccountInfo != null) {
                    FFSocialUser user = new FFSocialUser();
                    // The avatar and name are fixed literals. Only the id and token come from the
                    // account info.
                    user.avatar = "avatar";
                    user.name = "nickname";
                    user.id = authorizedAccountInfo.getId();
                    user.token = authorizedAccountInfo.getToken();
                    // Uses 17, the same value the bridge passes to AuthorizedAccountInfo when it
                    // is unusable.
                    user.type = 17;
                    listener.onAuthFinish(statusCode, message, user);
                } else {
                    // Failures still reach the listener, with the original status and message and
                    // a freshly constructed FFSocialUser.
                    listener.onAuthFinish(statusCode, message, new FFSocialUser());
                }
            }
        });
    }

    /**
     * 注销登录授权接口
     *
     * @param activity 上下文
     */
    public void logoutAccount(Activity activity) {
        PlainLogger.d("QQPluginBridge#start to logout the qq account");
        HashMap<String, Object> params = new HashMap<>();
        // The result is discarded because the callback body is empty, so the caller gets no notice
        // of success or failure.
        logoutAccount(activity, params, new ResultCallback<AuthorizedAccountInfo>() {
            @Override
            public void callback(int statusCode, String message, AuthorizedAccountInfo authorizedAccountInfo) {

            }
        });
    }
}
