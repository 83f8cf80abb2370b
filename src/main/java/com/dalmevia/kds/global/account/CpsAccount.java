/*
 * The public account entry point. It is a singleton that stores the caller's listener and starts
 * AccountProcess in init. It tags each login with a BI source name, reports a start event, and
 * hands the login to AccountProcess with the activity from ActivityUtil. Login-state and user
 * queries are passed straight to AccountRequest's static methods. Call init before login, because
 * both the listener and the request object are set there.
 */
package com.dalmevia.kds.global.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.account.GlobalAccountListener;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.FFUtils;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.global.AccountConfig;

/**
 * 账号体系操作接口
 * 账户登录,包括第三方账号、游客账号等
 */
public class CpsAccount
{
    //BI 参数
    public static volatile String BI_CPS_SOURCE = "";
    /**
     * These strings are passed as state, action and sub-event labels in passport BI reports, here
     * and in AccountProcess.
     */
    public static String BI_PASSPORT_state_authclient = "authclient";
    public static String BI_PASSPORT_state_start = "start";
    public static String BI_PASSPORT_state_finish = "finish";
    public static String BI_PASSPORT_action_network = "network";
    public static String BI_PASSPORT_action_session = "session";
    public static String BI_PASSPORT_action_guest = "guest";
    public static String BI_PASSPORT_action_serververify = "serververify";
    public static String BI_PASSPORT_state_serververify = "serververify";
    public static String BI_PASSPORT_action_user = "user";
    public static String BI_PASSPORT_action_authclient = "authclient";
    public static String BI_SUB_EVENT_auth_unbind = "auth_unbind";
    public static String BI_SUB_EVENT_auth_bind = "auth_bind";
    public static String BI_SUB_EVENT_login = "login";
    public static String BI_SUB_EVENT_ID_VERIFICATION = "id_verification";
    private static final String TAG = "CpsAccount#";
    /**
     * Null until init runs. It is handed to every handleLogin call as the callback.
     */
    private volatile GlobalAccountListener mAccountListener = null;
    private volatile static CpsAccount _instance = null;

    /**
     * Double-checked locking on the class, the same pattern AccountProcess uses.
     */
    public static CpsAccount getInstance()
    {
        if (_instance == null)
        {
            synchronized (CpsAccount.class)
            {
                if (_instance == null)
                {
                    _instance = new CpsAccount();
                }
            }
        }
        return _instance;
    }

    private CpsAccount()
    {

    }

    /***
     * 初始化账号操作类
     * @param accountConfig     账号操作配置
     * @param listener          账号操作回调
     */
    public void init(AccountConfig accountConfig, GlobalAccountListener listener)
    {
        // The listener is stored before AccountProcess is initialized, so it is already set when
        // the request object exists.
        mAccountListener = listener;
        AccountProcess.getInstance().initialize(accountConfig);
    }

    /**
     * 登录
     *
     * @param type 登录类型,0:session,1:游客,10:Facebook,11:微信,17:QQ
     */
    public void login(Activity act, int type)
    {
        // act is used only for logging. The login itself uses ActivityUtil's activity, so a null
        // act does not stop it.
        if(act != null)
        {
            LogUtil.d(TAG, "login(...) called with type:" + type + " from activity:" + act.getComponentName());
        }
        else
        {
            LogUtil.d(TAG, "login(...) called with type:" + type);
        }
        // Maps the type to a BI source tag. Types 13 and 10 get tags even though handleLogin has
        // no case for them. For example, type 10 is reported as "facebook" and then answered with
        // -1.
        if (type == 13) {
            BI_CPS_SOURCE = "googleplay";
        }
        else if (type == 10) {
            BI_CPS_SOURCE = "facebook";
        }
        else if (type == FFOperate.GUEST_LOGIN) {
            BI_CPS_SOURCE = "guest";
        }
        else if (type == 0) {
            BI_CPS_SOURCE = "session";
        }
        else if (type == FFOperate.WECHAT_LOGIN) {
            BI_CPS_SOURCE = "wechat";
        }
        else if (type == 17) {
            BI_CPS_SOURCE = "qqLogin";
        }
        else if(type == 20){
            BI_CPS_SOURCE = "aliyun";
        }
        else if(type == 2){
            BI_CPS_SOURCE = "ffLogin";
        }
        else if(type == 101){
            BI_CPS_SOURCE = "phoneLogin";
        }
        else if(type == FFOperate.DOUYIN_LOGIN){
            BI_CPS_SOURCE = "douyinLogin";
        }
        else if(type == FFOperate.DOUXIAO_LOGIN){
            BI_CPS_SOURCE = "douxiaoLogin";
        }

        else {
            BI_CPS_SOURCE = "unknown";
        }
        BiReportUtil.getInstance().reportCpsPassportEvent(BI_PASSPORT_state_start,BI_SUB_EVENT_login,BI_CPS_SOURCE,String.valueOf(type),"","","");

        // ActivityUtil's current activity is passed, not the act argument.
        AccountProcess.getInstance().handleLogin(ActivityUtil.getInstance().getAct(), type, mAccountListener);
    }

    /*
     * 是否登录
     */
    public boolean isLogin()
    {
        return AccountRequest.isLogin();
    }

    public FFUserInfo getCurrentUserInfo()
    {
        return AccountRequest.getCurrentUserInfo();
    }

    public FFUserInfo getOfflineUser(Context ctx){
        return AccountRequest.getOfflineUser(ctx);
    }

    /**
     * Counts as bound only when bind info exists for loginType and its id is not empty.
     */
    public boolean isBound(int loginType) {

        AccountRequest.getCurrentUserInfo();
        if (null != AccountRequest.getCurrentUserInfo().getBindInfo(loginType) && !TextUtils.isEmpty(AccountRequest.getCurrentUserInfo().getBindInfo(loginType).id)) {
            return true;
        }
        return false;

    }

    /***
     * 账号绑定
     * @param type 绑定账号类型
     */
    public void authBind(int type)
    {
        AccountProcess.getInstance().bindAccount(ActivityUtil.getInstance().getAct(), type, false, mAccountListener);
    }

    /***
     * 账号解绑
     * @param type 解绑定账号类型
     */
    public void authUnBind(int type)
    {
        AccountProcess.getInstance().unbindAccount(ActivityUtil.getInstance().getAct(), type, mAccountListener);
    }

    /**
     * 获取当前SDK 版本号
     *
     * @return SDK 版本号
     */
    public String getSdkVersion()
    {
        // Same literal that AccountProcess passes in its passport reports, so keep the two
        // matching.
        return "2.11.5";
    }

    /**
     * 请求评分
     */
    public void requestReview() {
        FFUtils.storeReview(ActivityUtil.getInstance().getAct());
    }
}
