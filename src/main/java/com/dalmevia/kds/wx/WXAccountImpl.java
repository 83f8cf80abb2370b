/*
 * Runs a WeChat login for the account plugin. login stores the caller's callback and activity,
 * creates and registers the WeChat API on first use, and then doLogin sends an authorization
 * request tagged with a fresh random state. The reply comes back later through WXEntryActivity,
 * which passes it to onEntryResp. That method checks the returned state against the stored one
 * before it hands the authorization code on. Every outcome goes through onLoginFinished, including
 * failures found before any request is sent, so the most recently supplied callback receives it.
 */
package com.dalmevia.kds.wx;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.dalmevia.kds.core.FFType;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.models.AuthorizedAccountInfo;

import java.security.SecureRandom;
import java.util.List;

public class WXAccountImpl {
    private static final String TAG = "WXAccountImpl";
    /**
     * Set only after createWXAPI and registerApp both succeed. If either throws, it stays false
     * and the next login tries initialization again.
     */
    private volatile boolean wxApiHasInitialized = false;
    private volatile IWXAPI mWxApi;
    /**
     * Overwritten on every login, so a reply to an earlier request goes to whichever callback was
     * registered last.
     */
    private volatile ResultCallback<AuthorizedAccountInfo> loginResultCallback = null;
    private volatile Activity mActivity;
    /**
     * Holds the random state of the outstanding request. It is cleared after a matching reply, so
     * the same reply cannot be accepted twice.
     */
    private volatile String mLoginState;

    private WXAccountImpl() {
    }

    /**
     * Any Throwable is caught and only logged. wxApiHasInitialized then stays false, so doLogin
     * reports the uninitialized error instead of sending a request.
     */
    private void initializeWxApi(Activity activity) {
        LogUtil.d(TAG, "initializeWxApi(...) called");
        try {
            String wxAppId = CPSChannelConfig.getInstance().getWx_appId();
            LogUtil.d(TAG, "wxAppId:" + wxAppId);
            mWxApi = WXAPIFactory.createWXAPI(activity, wxAppId, false);
            mWxApi.registerApp(wxAppId);
            wxApiHasInitialized = true;
        } catch (Throwable t) {
            LogUtil.e(TAG, "initializeWxApi(...) called with error:" + t);
        }
    }


    /**
     * 登录
     *
     * @param activity                   活动对象
     * @param accountInfoResultCallbacks 登录结果回调
     */
    public void login(Activity activity, ResultCallback<AuthorizedAccountInfo> accountInfoResultCallbacks) {
        LogUtil.d(TAG, "login(...) called");
        // The callback and activity are stored before initialization because doLogin and the later
        // onEntryResp read them from fields, not parameters.
        this.loginResultCallback = accountInfoResultCallbacks;
        mActivity = activity;
        if (!wxApiHasInitialized) {
            initializeWxApi(activity);
        }
        doLogin();
    }

    private void doLogin() {
        LogUtil.d(TAG, "doLogin(...) called");
        if (wxApiHasInitialized && mWxApi != null) {
            // A missing client is reported with code 102 and a toast, and no request is sent, so
            // mLoginState keeps its previous value.
            if (!isWeChatAppInstalled(mActivity)) {
                LogUtil.w(TAG, "未安装微信客户端APP,登录操作取消");
                Toast.makeText(mActivity, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                onLoginFinished(102, "未安装微信客户端", new AuthorizedAccountInfo(FFType.TYPE_WECHAT));
                return;
            }
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            final String loginState = newLoginState();
            // The state is stored before sendReq so it is in place when the reply arrives. A newer
            // login replaces it, which makes a reply to the older request fail the check.
            mLoginState = loginState;
            req.state = loginState;
            LogUtil.d(TAG, " mWxApi.sendReq(SendAuth.Req) called");
            mWxApi.sendReq(req);
        } else {
            onLoginFinished(102, "微信登录操作未初始化", new AuthorizedAccountInfo(FFType.TYPE_WECHAT));
        }
    }

    /**
     * 微信授权返回后的接受方法。
     */
    public void onEntryResp(BaseResp resp) {
        LogUtil.d(TAG, "onEntryResp(...) called");
        // A null reply is reported as code 103; every other failure in this class uses 102.
        if (resp == null) {
            onLoginFinished(103, "未知错误", new AuthorizedAccountInfo(FFType.TYPE_WECHAT));
            return;
        }
        final int errCode = resp.errCode;
        final String errStr = resp.errStr;
        LogUtil.d(TAG, "BaseResp: [ " + errCode + " , " + errStr + " ]");
        final AuthorizedAccountInfo authorizedAccountInfo = new AuthorizedAccountInfo(FFType.TYPE_WECHAT);
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            final SendAuth.Resp authResp = (SendAuth.Resp) resp;
            final String expectedState = mLoginState;
            // A null expected state means no request is outstanding or its reply was already
            // consumed, so the reply is rejected.
            if (expectedState == null || !expectedState.equals(authResp.state)) {
                LogUtil.w(TAG, "登录状态校验失败");
                onLoginFinished(102, "登录状态校验失败", authorizedAccountInfo);
                return;
            }
            mLoginState = null;
            String code = authResp.code;
            // Only the one-time authorization code is filled in; the id is left empty and the type
            // is 11, the same value given to the constructor.
            authorizedAccountInfo.setId("");
            authorizedAccountInfo.setCode(code);
            authorizedAccountInfo.setType(FFType.TYPE_WECHAT);
            onLoginFinished(0, "success", authorizedAccountInfo);
        } else {
            // Any non-OK SDK result becomes code 102, with the SDK's error code and message
            // embedded in the text.
            onLoginFinished(102, "[ " + errCode + " , " + errStr + " ]", authorizedAccountInfo);
        }
    }

    /**
     * 登出,微信登录操作未提供退出登录。
     */
    public void logout() {
        LogUtil.w(TAG, "logout(...) called , do nothing");
    }

    /**
     * Public so the result can be reported from outside. With no callback registered yet, the
     * result is only logged.
     */
    public void onLoginFinished(int retCode, String retMsg, AuthorizedAccountInfo info) {
        LogUtil.d(TAG, "onLoginFinished(...) called , [ " + retCode + " , " + retMsg + " ]");
        if(info != null) {
            LogUtil.d(TAG, "AuthorizedAccountInfo: [ " + info.getId() + " , " + info.getName() + " ]");
        }
        if (loginResultCallback != null) {
            loginResultCallback.callback(retCode, retMsg, info);
        }
    }

    /**
     * Draws 16 bytes from SecureRandom and writes each as two lowercase hex digits, high nibble
     * first, giving a 32-character string. For example, byte 0xA7 (-89) gives (b >> 4) & 0xF = 0xA
     * and b & 0xF = 0x7, so it becomes "a7".
     */
    private static String newLoginState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * The instance is created on the first getInstance call, and class initialization makes that
     * creation thread-safe.
     */
    private static final class WXAccountImplHolder {
        static final WXAccountImpl __INSTANCE = new WXAccountImpl();
    }

    public static WXAccountImpl getInstance() {
        return WXAccountImplHolder.__INSTANCE;
    }

    /**
     * 判断手机上是否安装了微信客户端
     *
     * @param context 上下文
     * @return true 或者 false.
     */
    public boolean isWeChatAppInstalled(Context context) {
        // The SDK's own check is tried first. If it reports false, the installed package list is
        // scanned for the client's package name, and any failure during the scan counts as not
        // installed.
        if (mWxApi.isWXAppInstalled()) {
            return true;
        }
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageInfos.get(i).packageName.equalsIgnoreCase("com.tencent.mm")) {
                    return true;
                }
            }
        } catch (Throwable t) {
        }
        return false;
    }
}
