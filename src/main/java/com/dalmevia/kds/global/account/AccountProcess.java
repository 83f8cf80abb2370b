/*
 * A process-wide singleton that takes a numeric login type and routes it to a session, guest or
 * third-party login, leaving the network work to an AccountRequest. initialize must run before any
 * login, because mAccountRequest stays null until then. A third-party login picks a plugin bridge
 * by type and gives it one shared callback. On success, that callback forwards the social user to
 * douyinLoginExecute or to socialLoginExecute. A session login with no usable local data falls
 * back to third-party type 20. Bind and unbind always answer 10000 "Not Available".
 */
package com.dalmevia.kds.global.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.account.AccountListener;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.account.GlobalAccountListener;
import com.dalmevia.kds.core.bridges.AliPluginBridge;
import com.dalmevia.kds.core.bridges.DouXiaoPluginBridge;
import com.dalmevia.kds.core.bridges.DouYinPluginBridge;
import com.dalmevia.kds.core.bridges.QQPluginBridge;
import com.dalmevia.kds.core.bridges.WXPluginBridge;
import com.dalmevia.kds.core.social.FFSocialAuthListener;
import com.dalmevia.kds.core.social.FFSocialUser;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.global.AccountConfig;
import com.dalmevia.kds.loginauth.CPSLoginAuthHelper;

public class AccountProcess
{
    private static final String TAG = "AccountProcess#";

    /**
     * Volatile is needed for double-checked locking, so other threads never see a partly built
     * instance.
     */
    private volatile static AccountProcess _instance = null;
    /**
     * Null until initialize runs. Each later initialize call swaps in a new object, while callers
     * that already fetched the old one keep it.
     */
    private volatile AccountRequest mAccountRequest;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static AccountProcess getInstance()
    {
        if (_instance == null)
        {
            synchronized (AccountProcess.class)
            {
                if (_instance == null)
                {
                    _instance = new AccountProcess();
                }
            }
        }
        return _instance;
    }

    private AccountProcess()
    {

    }

    public AccountRequest getCurrentAccountRequest()
    {
        return mAccountRequest;
    }

    /**
     * Synchronized, so concurrent initialize calls take turns. The last one to run decides which
     * AccountRequest later logins use.
     */
    synchronized void initialize(AccountConfig accountConfig)
    {
        mAccountRequest = new AccountRequest(accountConfig);
    }

    /**
     * Dispatches on type. Here 0 means session, 1 (GUEST_LOGIN) means guest, and the listed social
     * codes go to socialLogin. Every other code gets -1. For example, type 19 is accepted by
     * socialLogin's switch but is not listed here, so it ends in the default branch.
     */
    void handleLogin(final Activity act, int type, final AccountListener listener)
    {
        LogUtil.d(TAG, "handleLogin(...) called with type:" + type);
        switch (type)
        {
            case 0: //使用Session登录
                session_key_login(act, listener);
                break;
            case FFOperate.GUEST_LOGIN: //游客登录
                guestLogin(act, listener);
                break;
            case 2:
            case FFOperate.WECHAT_LOGIN:
            case 17:
            case 20:
            case 101:
            case FFOperate.DOUYIN_LOGIN:
            case FFOperate.DOUXIAO_LOGIN:
                socialLogin(act, type, listener);
                break;
            default:
            {
                // Unlike the social callback, this path does not check listener for null.
                listener.onLoginFinish(-1, "暂不支持当前账号登录方式", null);
            }
        }
    }

    void session_key_login(Activity act, AccountListener listener)
    {
        LogUtil.d(TAG, "session_key_login(...) called");
        FFUserInfo.setLoginType(0);
        // The BI report is sent before local data is read, so it goes out even when the flow falls
        // back to a social login.
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_authclient, CpsAccount.BI_SUB_EVENT_login, "session", String.valueOf(0), "", "", "", "", "2.11.5");
        FFUserInfo ffUserInfo = AccountRequest.readLocalUserInfo(act);
        if (ffUserInfo == null)
        {
            LogUtil.w(TAG, "Local User Info Is Null");
            // With no saved user, the flow switches to type 20, which socialLogin sends to
            // AliPluginBridge.
            socialLogin(act, 20, listener);
        }
        else
        {
            String sessionKey = ffUserInfo.getSessionKey();
            String userId = ffUserInfo.getUserId();
            // Trimmed values are both checked and passed on, so a key or id made only of
            // whitespace counts as empty and triggers the type 20 fallback.
            if (sessionKey == null || TextUtils.isEmpty(sessionKey.trim()) || userId == null || TextUtils.isEmpty(userId.trim()))
            {
                LogUtil.w(TAG, "Local Session Key or User Id Is Empty");
                socialLogin(act, 20, listener);
            }
            else
            {
                mAccountRequest.doSessionKeyLogin(act, sessionKey.trim(), userId.trim(), listener);
            }
        }
    }

    private void guestLogin(Activity act, AccountListener listener)
    {
        FFUserInfo.setLoginType(FFOperate.GUEST_LOGIN);
        BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_authclient, CpsAccount.BI_SUB_EVENT_login, "guest", String.valueOf(FFOperate.GUEST_LOGIN), "", "", "", "", "2.11.5");
        // The guest login sends an empty device id, while deviceLogin passes a caller-supplied one
        // to the same request method.
        mAccountRequest.doDeviceGuestAccountLogin(act, "", listener);
    }

    public void socialLogin(final Activity act, int type, final AccountListener listener)
    {
        LogUtil.d(TAG, "socialLogin(...) called with socialType:" + type);

        // Lowercasing makes the suffix test case-insensitive.
        String packageName = act.getPackageName().toLowerCase();
        // For these six package suffixes, type 2 is rewritten to 101 before setLoginType. For
        // example, package "a.b.ZWZB" with type 2 stores login type 101 and opens the phone and
        // SMS code login.
        if (packageName.endsWith(".zwzb") || packageName.endsWith(".zwzbii") || packageName.endsWith(".zwzbiii") || packageName.endsWith(".zwzbv") || packageName.endsWith(".zwzbvi") || packageName.endsWith(".zwzbvii")) {
            // 如果满足六个包名的其中之一, 界面登录改为手机号验证码登录
            if (type == 2) {
                type = 101;
            }
        }

        FFUserInfo.setLoginType(type);

        LogUtil.d(TAG, "socialLogin(...) called with loginType:" + type);
        // The type parameter may be reassigned above, so the lambda needs this final copy to
        // capture.
        final int loginType = type;

        final FFSocialAuthListener socialAuthListener = (code, message, ffSocialUser) ->
        {
            LogUtil.d(TAG, "socialAuthListener#onAuthFinish(...) called with [ code = " + code + ", message:" + message + " ]");
            // Failure is a nonzero code or a null user. A code of 0 with no user is still treated
            // as failure and reported to the listener with that 0 code.
            if (code != 0 || ffSocialUser == null)
            {
                BiReportUtil.getInstance().reportCpsPassportEvent("third_party_login_failed",CpsAccount.BI_SUB_EVENT_login,CpsAccount.BI_CPS_SOURCE,String.valueOf(loginType),String.valueOf(code),String.valueOf(message),"");
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_finish, CpsAccount.BI_SUB_EVENT_login, CpsAccount.BI_CPS_SOURCE, CpsAccount.BI_PASSPORT_action_authclient, String.valueOf(code), message, "", "", "2.11.5");
                if (listener != null)
                {
                    listener.onLoginFinish(code, message, null);
                }
            }
            else
            {
                BiReportUtil.getInstance().reportCpsPassportEvent("third_party_login_succeeded",CpsAccount.BI_SUB_EVENT_login,CpsAccount.BI_CPS_SOURCE,String.valueOf(loginType),"0","success","");
                LogUtil.d(TAG, "socialAuthListener#onAuthFinish(...) called with user:" + String.valueOf(ffSocialUser));
                // Douyin and Douxiao users go through douyinLoginExecute. Every other social type
                // uses socialLoginExecute.
                if (loginType == FFOperate.DOUYIN_LOGIN || loginType == FFOperate.DOUXIAO_LOGIN)
                {
                    mAccountRequest.douyinLoginExecute(act, loginType, ffSocialUser, listener);
                }
                else
                {
                    mAccountRequest.socialLoginExecute(act, loginType, ffSocialUser, listener);
                }
            }
        };
        // Switches on the possibly rewritten type. Each bridge reports back through
        // socialAuthListener, so BI reporting and forwarding happen in one place.
        switch (type)
        {
            case FFOperate.WECHAT_LOGIN: //微信登录
            {
                WXPluginBridge.getInstance().loginAccount(act, socialAuthListener);
                break;
            }
            case 17: //QQ登录
            {
                QQPluginBridge.getInstance().loginAccount(act, socialAuthListener);
                break;
            }
            case 2:
            case 19:
            case 102:
            {
                CPSLoginAuthHelper.getInstance().loginWithUI(act, socialAuthListener);
                break;
            }
            case 20: //门槛登录
            {
                AliPluginBridge.getInstance().loginAccount(act, socialAuthListener);
                break;
            }
            case 101:
            {
                CPSLoginAuthHelper.getInstance().loginWithPhoneNumberAndSmsCode(act, socialAuthListener);
                break;
            }
            case FFOperate.DOUYIN_LOGIN:
            {
                DouYinPluginBridge.getInstance().loginAccount(act, socialAuthListener);
                break;
            }
            case FFOperate.DOUXIAO_LOGIN:
            {
                DouXiaoPluginBridge.getInstance().loginAccount(act, socialAuthListener);
                break;
            }
            default:
            {
                LogUtil.e(TAG, "login type is not supported");
                // An unknown type calls the shared callback right away with -1. That sends it down
                // the same failure path, with BI reports and a listener call.
                socialAuthListener.onAuthFinish(-1, "非法登录类型", null);
            }
        }
    }

    public void verificationCode(final Activity act,int type, final FFSocialUser ffSocialUser, final String code,final AccountListener listener)
    {
        LogUtil.d(TAG, "verificationCode(...) called with socialType:" + type +" , code:"+code);
        // Passes the caller's social user and SMS code on to the request object without changing
        // them.
        mAccountRequest.doPhoneNumberAndSMSCodeLogin(act,type,ffSocialUser, code, listener);
    }

    void bindAccount(Activity act, int type, boolean coverFlag, GlobalAccountListener listener)
    {
        // Always answers 10000 "Not Available" and never touches mAccountRequest.
        listener.onBindFinish(10000, "Not Available", null);
    }

    void deviceLogin(Activity act, String deviceId, AccountListener listener)
    {
        mAccountRequest.doDeviceGuestAccountLogin(act, deviceId, listener);
    }

    void autoLogin(Activity act, AccountListener listener)
    {
        // Reuses the last login type saved under FF_ACCOUNT_TYPE. When nothing is saved, it
        // defaults to GUEST_LOGIN (1), so a first run logs in as a guest.
        SharedPreferences preferences = act.getSharedPreferences(Constants.FF_ACCOUNT_PREFS, Context.MODE_PRIVATE);
        handleLogin(act, preferences.getInt(Constants.FF_ACCOUNT_TYPE, FFOperate.GUEST_LOGIN), listener);//如果本地没有存储type默认就是游客
    }

    void unbindAccount(Activity act, int type, GlobalAccountListener listener)
    {
        // Like bindAccount, this always answers 10000 "Not Available".
        listener.onUnbindFinish(10000, "Not Available", null);
    }

}
