/*
 * Runs the one-key phone-number login on top of PhoneNumberAuthHelper. onCreate sets up the helper
 * with the channel secret and its token listener, styles the auth dialog, then requests a login
 * token, which opens the helper's authorization page. Results arrive in mTokenResultListener: code
 * 600001 marks the page as shown, code 600000 hands the token to AliYunAccountImpl and closes the
 * screen, and a failure closes it and starts CpsAccount's other login. The close and switch
 * buttons in the custom bar take the cancel and switch exits, and every exit goes through
 * finishAndQuit.
 */
package com.dalmevia.kds.aliyun;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevia.kds.core.FFType;
import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.GameIdentifier;
import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.base.ConvertTools;
import com.dalmevia.kds.core.bridges.AliPluginBridge;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.utils.AppUtil;
import com.drataro.commonsdk.utils.DimenUtils;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.loginauth.utils.GetResUtils;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.unity3d.player.UnityPlayer;
import com.drataro.commonsdk.zwcnpros.models.AuthorizedAccountInfo;
import com.drataro.core.view.LoadingManager;

import org.json.JSONObject;

/**
 * 阿里云一键登录流程的实现界面
 */
public class AliYunAccountActivity extends Activity {

    private static final String TAG = "AliYunAccountActivity";

    /**
     * Dialog sizing inputs in dp. Only updateScreenSize writes them, and configLoginTokenPort
     * reads them right afterwards.
     */
    private volatile int mScreenHeightDp;
    private volatile int mScreenWidthDp;
    /**
     * Assigned in sdkInit before any other method uses it; the listener, UI config and teardown
     * all go through this one helper.
     */
    private volatile PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    /**
     * Created lazily by showLoadingDialog and set back to null by hideLoadingDialog after
     * dismissal, so the next show builds a fresh dialog.
     */
    private volatile ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "onCreate(...) called");

        // sdkInit must run first because it assigns mPhoneNumberAuthHelper, which oneKeyLogin uses
        // directly.
        sdkInit(CPSChannelConfig.getInstance().getAli_secret());
        oneKeyLogin();
    }

    /**
     * Posts finishAndDoOtherLogin to the UI thread, so SDK callbacks and click handlers can call
     * it from whatever thread they run on.
     */
    private void finishAndDoOtherLoginInMainThread() {
        LogUtil.w(TAG, "finishAndDoOtherLoginInMainThread() called");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishAndDoOtherLogin();
            }
        });
    }

    /**
     * 关闭一键登录界面, 并调起其他登录方式
     */
    private void finishAndDoOtherLogin() {
        LogUtil.w(TAG, "finishAndDoOtherLogin() called");
        try {
            // The auth page is torn down before the fallback login starts, and this activity is
            // still passed as the context after finish() has been requested; exceptions from
            // either step are swallowed.
            finishAndQuit();
            CpsAccount.getInstance().login(AliYunAccountActivity.this, 2);
        } catch (Exception ex) {
        }
    }

    private void finishAndQuitInMainThread() {
        LogUtil.w(TAG, "finishAndQuitInMainThread() called");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishAndQuit();
            }
        });
    }

    /**
     * Shared exit for every outcome. It hides the global loading indicator, then the helper's own
     * loading, closes the helper's page and detaches the token listener, so a late callback does
     * not reach a finished activity.
     */
    private void finishAndQuit() {
        LogUtil.w(TAG, "finishAndQuit() called");
        LoadingManager.hide();
        try {
            if (mPhoneNumberAuthHelper != null) {
                mPhoneNumberAuthHelper.hideLoginLoading();
                mPhoneNumberAuthHelper.quitLoginPage();
                mPhoneNumberAuthHelper.setAuthListener(null);
            }
        } catch (Exception ex) {
        }
        // finish() has its own try, so a failure in the helper teardown above still closes the
        // activity.
        try {
            finish();
        } catch (Exception ex) {
        }
    }

    private void sdkInit(String ali_secret) {
        LogUtil.d(TAG, "sdkInit(...) called");
        // mTokenResultListener is a field initializer, so it already exists when onCreate reaches
        // this line.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener);
        // SDK logging follows the channel's debug flag.
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(CPSChannelConfig.getInstance().isDebug());
        mPhoneNumberAuthHelper.setAuthSDKInfo(ali_secret);
        /**
         * 配置登录按钮
         */
        configLoginTokenPort();
    }

    private void configLoginTokenPort() {
        LogUtil.d(TAG, "configLoginTokenPort(...) called");
        // Removes every custom view and XML layout registered earlier on the helper, so this call
        // installs exactly one set.
        mPhoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        mPhoneNumberAuthHelper.removeAuthRegisterViewConfig();
        mPhoneNumberAuthHelper.removePrivacyAuthRegisterViewConfig();
        mPhoneNumberAuthHelper.removePrivacyRegisterXmlConfig();
        // Passing SENSOR_PORTRAIT makes updateScreenSize keep the measured width and height
        // unswapped, so the dialog is always sized for portrait.
        updateScreenSize(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Example: a 360 x 780 dp screen gives a 288 x 265 dp dialog (780 * 0.34 = 265.2,
        // truncated), and the login button below gets 288 - 40 = 248.
        int authPageWindowWidth = (int) (mScreenWidthDp * 0.8F);
        int authPageWindowHeight = (int) (mScreenHeightDp * 0.34F);
        String marketName = "";
        // The carrier code picks the slogan text shown under the number; an empty or unrecognized
        // code leaves the slogan empty.
        String currentCarrierName = mPhoneNumberAuthHelper.getCurrentCarrierName();
        if (!TextUtils.isEmpty(currentCarrierName)) {
            if (currentCarrierName.equals("CMCC")) {
                marketName = "中国移动提供认证服务";
            } else if (currentCarrierName.equals("CUCC")) {
                marketName = "中国联通提供认证服务";
            } else if (currentCarrierName.equals("CTCC")) {
                marketName = "中国电信提供认证服务";
            }
        }
        /**
         * 动态注册控件
         */
        mPhoneNumberAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(GetResUtils.getLayoutId(this, "onekey_login_dialog_bar"), new AbstractPnsViewDelegate() {

                    // Called with the inflated bar layout. The title and the close button are
                    // looked up through the activity, and the switch label through the inflated
                    // view. The title text changes only when titleView exists and
                    // GameIdentifier.isBladeSpinSurvivorDemoGame returns true.
                    @Override
                    public void onViewCreated(View view) {

                        TextView titleView = findViewById(GetResUtils.getId(AliYunAccountActivity.this, "onekey_top_title_tv"));
                        if (titleView != null && GameIdentifier.isBladeSpinSurvivorDemoGame(AliYunAccountActivity.this)) {
                            titleView.setText("欢迎登录");
                        }

                        // Close reports a cancel event and quits without offering another login
                        // method.
                        findViewById(GetResUtils.getId(AliYunAccountActivity.this, "btn_close")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtil.d(TAG, "用户取消当前一键登录的操作");
                                BiReportUtil.getInstance().reportCpsPassportEvent("clicked_to_cancel", CpsAccount.BI_SUB_EVENT_login,
                                        "aliyun", String.valueOf(20), "", "", "");
                                // The cancel result goes to the Unity object CPSSDKCallback,
                                // method PassportCallback, as the string form of a result built
                                // from (0, -1, cancel message).
                                UnityPlayer.UnitySendMessage("CPSSDKCallback", "PassportCallback",
                                        ConvertTools.getInstance().formatUserInfoResult(0, -1, "用户取消登录", null).toString());
                                finishAndQuitInMainThread();
                            }
                        });
                        TextView tv = view.findViewById(GetResUtils.getId(
                                AliYunAccountActivity.this, "oneKey_login_btn_switch"));
                        tv.setText("切换账号", TextView.BufferType.SPANNABLE);
                        // Switch reports the choice, then closes the page and opens CpsAccount's
                        // other login.
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtil.d(TAG, "用户选择执行其他账号登录操作");
                                BiReportUtil.getInstance().reportCpsPassportEvent("switch_login_options",
                                        CpsAccount.BI_SUB_EVENT_login, "aliyun", String.valueOf(20),
                                        "", "", "");
                                finishAndDoOtherLoginInMainThread();
                            }
                        });
                    }
                })
                .build());
        // The privacy checkbox starts unchecked, and both agreement links are read from string
        // resources. The dialog uses the width and height computed above. The default nav bar,
        // switch-account control and return button are hidden, so close and switch come from the
        // custom bar registered above.
        mPhoneNumberAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setPrivacyBefore("我已阅读并同意")
                .setAppPrivacyOne("《用户协议》", GetResUtils.getString(this, "URL_TERMS_CN"))
                .setAppPrivacyTwo("《隐私政策》", GetResUtils.getString(this, "URL_POLICY_CN"))
                .setAppPrivacyColor(getColor(R.color.wal_tv_black), getColor(R.color.wal_tv_red))
                .setPrivacyConectTexts(new String[]{",", "和"})
                .setPrivacyTextSize(12)
                .setPrivacyState(false)
                .setPrivacyOffsetY_B(10)
                .setUncheckedImgPath("icon_w_checkbox_unchecked")
                .setCheckedImgPath("icon_w_checkbox_checked")
                .setCheckBoxHeight(13)
                .setCheckBoxWidth(13)
                .setNavHidden(true)
                .setSwitchAccHidden(true)
                .setNavReturnHidden(true)
                .setDialogBottom(false)
                .setNavColor(Color.parseColor("#026ED2"))
                .setStatusBarColor(Color.parseColor("#026ED2"))
                .setWebNavColor(Color.parseColor("#026ED2"))
                .setWebViewStatusBarColor(Color.parseColor("#026ED2"))
                .setNumFieldOffsetY(20)
                .setNumberSizeDp(22)
                .setLogBtnWidth(authPageWindowWidth - 40)
                .setLogBtnHeight(48)
                .setLogBtnTextSizeDp(16)
                .setLogBtnBackgroundPath("w_selector_btn")
                .setLogBtnText("本机号码登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnOffsetY(80)
                .setSloganText(marketName)
                .setSloganOffsetY(50)
                .setSloganTextSizeDp(12)
                .setPageBackgroundPath("dialog_page_background")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setDialogWidth(authPageWindowWidth)
                .setDialogHeight(authPageWindowHeight)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND)
                .create());
    }

    /**
     * Builds a 200 x 45 dp button labelled for another-account login, placed y dp from the top.
     * addRule(14, -1) is RelativeLayout.CENTER_HORIZONTAL set to true. The 50 dp height passed to
     * the constructor is replaced by the 45 dp set later.
     */
    private View initSwitchView(int y) {
        Button button = new Button(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, AppUtil.dp2px(this, 50.0F));
        layoutParams.setMargins(0, AppUtil.dp2px(this, y), 0, 0);
        layoutParams.addRule(14, -1);
        button.setBackgroundResource(GetResUtils.getDrawableId(this, "login_btn_bg"));
        button.setText("其他账号登录");
        button.setTextColor(Color.WHITE);
        button.setTextSize(2, 16.0F);
        layoutParams.width = DimenUtils.dp2px(this, 200.0F);
        layoutParams.height = DimenUtils.dp2px(this, 45.0F);
        button.setLayoutParams(layoutParams);
        return button;
    }

    /**
     * Stores the screen width and height in dp for the given orientation, and BEHIND resolves to
     * the activity's requested orientation. Any landscape value swaps the measured pair, any
     * portrait value keeps it, and any other value falls back to the display's actual rotation.
     */
    private void updateScreenSize(int orientation) {
        int screenHeightDp = AppUtil.px2dp(this, AppUtil.getPhoneHeightPixels(this));
        int screenWidthDp = AppUtil.px2dp(this, AppUtil.getPhoneWidthPixels(this));
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            orientation = getRequestedOrientation();
        }
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                && orientation != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
                // ROTATION_180 only serves as a marker that routes the switch below to the
                // unswapped branch.
                rotation = Surface.ROTATION_180;
            }
        } else {
            // Forces the swapped branch: a screen measured 360 wide and 780 high is stored as
            // width 780 and height 360.
            rotation = Surface.ROTATION_90;
        }
        // A rotation outside the four constants returns without writing the fields, so they keep
        // their previous values (0 on the first call).
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                mScreenWidthDp = screenHeightDp;
                mScreenHeightDp = screenWidthDp;
                return;
            default:
                return;
        }
        mScreenWidthDp = screenWidthDp;
        mScreenHeightDp = screenHeightDp;
    }

    /**
     * Order matters: the click listener and page options must be in place before getLoginToken
     * opens the page.
     */
    private void oneKeyLogin() {
        LogUtil.d(TAG, "oneKeyLogin() called");
        mPhoneNumberAuthHelper.checkEnvAvailable();
        configAuthPage();
        // With this set, back presses come to configAuthPage as codes 700010 and 700011 instead of
        // the helper closing the page itself.
        mPhoneNumberAuthHelper.userControlAuthPageCancel();
        mPhoneNumberAuthHelper.setAuthPageUseDayLight(true);
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
        getLoginToken();
    }

    /**
     * Receives the helper's UI click codes. Every case only logs or reports to BI; none of them
     * closes the page or changes the flow.
     */
    private void configAuthPage() {
        mPhoneNumberAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jObj) {
                // A null, empty or unparsable payload becomes an empty JSONObject, so the opt
                // lookups below fall back to false or "" instead of throwing.
                JSONObject jsonObject = null;
                try {
                    if (!TextUtils.isEmpty(jObj)) {
                        jsonObject = new JSONObject(jObj);
                    }
                } catch (Exception ex) {
                    jsonObject = new JSONObject();
                }
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }
                switch (code) {
                    case "700000":
                        LogUtil.w(TAG, "点击了授权页默认返回按钮");
                        break;
                    case "700001":
                        LogUtil.w(TAG, "点击了授权页默认切换其他登录方式");
                        break;
                    case "700002":
                        // The event name gets a suffix from the checkbox state; for example,
                        // unchecked gives login_button_clicked_failed. Only a checked box also
                        // reports the authclient passport state.
                        boolean isChecked = jsonObject.optBoolean("isChecked");
                        LogUtil.d(TAG, "点击了一键登录按钮, isCheckBoxAlreadyChecked:" + isChecked);
                        BiReportUtil.getInstance().reportCpsPassportEvent(
                                "login_button_clicked_"  + (isChecked ? "succeeded" : "failed"),
                                CpsAccount.BI_SUB_EVENT_login, "aliyun",
                                String.valueOf(20), "", "", "");
                        /**
                         * 一键登录 button 按钮点击事件
                         */
                        if (isChecked) {
                            BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(
                                    CpsAccount.BI_PASSPORT_state_authclient, CpsAccount.BI_SUB_EVENT_login,
                                    "aliyun", String.valueOf(20), "", "", "", "", "2.11.5");
                        }
                        break;
                    case "700003":
                        // 用户协议和隐私政策CHECKBOX框状态变更
                        boolean checkBoxChecked = jsonObject.optBoolean("isChecked");
                        LogUtil.d(TAG, "用户协议和隐私政策CHECKBOX框状态变更为: " + checkBoxChecked);
                        BiReportUtil.getInstance().reportCpsPassportEvent(
                                "privacy_"  + (checkBoxChecked ? "agreed" : "not_agreed"),
                                CpsAccount.BI_SUB_EVENT_login, "aliyun",
                                String.valueOf(20), "", "", "");
                        break;
                    case "700004":
                        // Both fields default to "", so a payload without them yields "name: ,
                        // url:".
                        String str = "name:" + jsonObject.optString("name", "") + " , url:" + jsonObject.optString("url", "");
                        LogUtil.d(TAG, "点击协议政策:" + str);
                        BiReportUtil.getInstance().reportCpsPassportEvent("clicked_privacy_and_terms",
                                CpsAccount.BI_SUB_EVENT_login, "aliyun",
                                String.valueOf(20), "", str, "");
                        break;
                    case "700010":
                        LogUtil.w(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                        break;
                    case "700011":
                        LogUtil.w(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                        break;
                    // Codes not listed above are ignored.
                    default:
                }
            }
        });
    }

    /**
     * Opens the auth page with a timeout of 5000 and then shows the loading overlay;
     * onTokenSuccess or finishAndQuit hides it again.
     */
    private void getLoginToken() {
        LogUtil.d(TAG, "getLoginToken() called");
        /** 启动授权页 */
        mPhoneNumberAuthHelper.getLoginToken(this, 5000);
        LoadingManager.show(this, "正在唤起授权页");
    }

    /**
     * Reuses one dialog across calls; any exception while showing it is swallowed.
     */
    private void showLoadingDialog() {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            mProgressDialog.setMessage("正在唤起登录授权页");
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Dismisses on the UI thread and drops the reference, so the next showLoadingDialog creates a
     * new dialog.
     */
    private void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * The only path by which results leave this activity. sdkInit passes it to the helper, and
     * finishAndQuit detaches it.
     */
    private final TokenResultListener mTokenResultListener = new TokenResultListener() {
        @Override
        public void onTokenSuccess(String s) {
            LoadingManager.hide();
            try {
                LogUtil.d(TAG, "TokenResultListener.onTokenSuccess: " + s);
                TokenRet tokenRet = TokenRet.fromJson(s);
                // Code 600001 keeps the activity open and only records that the page is shown. In
                // this callback, codes other than 600001 and 600000 are ignored.
                if ("600001".equals(tokenRet.getCode())) {
                    LogUtil.d(TAG, "成功拉起了电话号码一键登录主界面");
                    BiReportUtil.getInstance().reportCpsPassportEvent("show_one_key_login_ui", CpsAccount.BI_SUB_EVENT_login,
                            "aliyun", String.valueOf(20), tokenRet.getCode(), "success", "");
                    // AliYunAccountImpl.login resets this flag to false before each launch, and
                    // onTokenFailed clears it again.
                    AliPluginBridge.getInstance().showOneKeyLogin = true;
                } else if ("600000".equals(tokenRet.getCode())) {
                    LogUtil.d(TAG, "成功获取一键登录成功的账号Token数据");
                    BiReportUtil.getInstance().reportCpsPassportEvent("aliyun_token_request_succeeded",
                            CpsAccount.BI_SUB_EVENT_login, "aliyun",
                            String.valueOf(20), "600000", "success", "");
                    // Only the token is filled in here; TYPE_ONE_KEY_LOGIN (20) is passed both to the
                    // constructor and to setType.
                    AuthorizedAccountInfo result = new AuthorizedAccountInfo(FFType.TYPE_ONE_KEY_LOGIN);
                    result.setToken(tokenRet.getToken());
                    result.setType(FFType.TYPE_ONE_KEY_LOGIN);
                    // The result is handed back before the page closes: the callback stored by
                    // AliYunAccountImpl.login receives code 0 and "success".
                    AliYunAccountImpl.getInstance().onLoginFinished(0, "success", result);
                    finishAndQuitInMainThread();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "TokenResultListener.onTokenSuccess(...) executed with error:" + e);
            }
        }

        @Override
        public void onTokenFailed(String s) {
            LogUtil.e(TAG, "TokenResultListener.onTokenFailed: " + s);
            // If the payload can't be parsed, the failure report carries an empty code and the raw
            // string as its message, or "null" when s is null.
            String code = "";
            String msg = String.valueOf(s);
            try {
                TokenRet tokenRet = TokenRet.fromJson(s);
                code = tokenRet.getCode();
                msg = tokenRet.getMsg();
            } catch (Exception ex) {
            }
            BiReportUtil.getInstance().reportCpsPassportEvent("aliyun_token_request_failed", CpsAccount.BI_SUB_EVENT_login,
                    "aliyun", String.valueOf(20), code, msg, "");

            // A failure never reaches AliYunAccountImpl's callback; it falls back to CpsAccount's
            // other login instead.
            finishAndDoOtherLoginInMainThread();
            AliPluginBridge.getInstance().showOneKeyLogin = false;
        }
    };

    /**
     * Only calls the superclass; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
