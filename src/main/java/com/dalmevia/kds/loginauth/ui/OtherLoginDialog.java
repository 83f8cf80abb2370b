/*
 * Full-screen chooser dialog that offers phone, WeChat and QQ login, a close button and, when
 * one-key login is enabled, a back button. The constructor builds the window, wires the buttons in
 * init and registers itself with the current LoginContainerActivity, so the activity can dismiss
 * it. WeChat and QQ login go ahead only after the agreement checkbox is ticked, which
 * isAgreementCheck tracks. Close sends a cancellation to Unity and finishes the host activity;
 * back starts one-key login instead. The agreement text carries clickable spans that open the
 * terms and privacy URLs in WebViewActivity.
 */
package com.dalmevia.kds.loginauth.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.base.ConvertTools;
import com.dalmevia.kds.core.bridges.AliPluginBridge;
import com.dalmevia.kds.core.ui.WebViewActivity;
import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.loginauth.LoginContainerActivity;
import com.dalmevia.kds.loginauth.utils.GetResUtils;
import com.dalmevia.kds.loginauth.view.WalleCheckBoxView;
import com.dalmevia.kds.loginauth.view.WalleImageButton;
import com.unity3d.player.UnityPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class OtherLoginDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "OtherLoginDialog#";
    private final Activity mActivity;
    private ImageView btn_close;
    private ImageView btn_back;//返回一键登录

    /**
     * The checkbox listener writes this and the WeChat and QQ handlers read it; it starts false,
     * so those logins are refused until the box is ticked.
     */
    private volatile boolean isAgreementCheck;
    /**
     * A non-greedy match of the text between 《 and 》, so each bracketed title is found separately
     * instead of one match spanning both.
     */
    private static final Pattern pattern = Pattern.compile("\\《(.*?)\\》");

    public OtherLoginDialog(Activity context) {

        // The style is looked up by name at runtime through GetResUtils, as are the layout and
        // view ids below.
        super(context, GetResUtils.getStyleId(context, "dialogAct"));
        //去掉title
        try {
            // requestWindowFeature has to run before setContentView; any error is ignored so the
            // dialog is still built.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Throwable throwable) {
        }
        this.setContentView(GetResUtils.getLayoutId(context, "ff_loginauth_otherlogin"));
        if (getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FFDevice.hideBottomUIMenu(this.getWindow());
        }

        mActivity = context;

        init();
        // The dialog is not cancelable and ignores outside touches, so it closes only through its
        // own buttons or the host activity.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        // Registering lets the host's closeCurrent or onDestroy dismiss this dialog; it is skipped
        // when no host instance is live.
        LoginContainerActivity instance = LoginContainerActivity.getInstance();
        if (null != instance) {
            instance.setDialog(OtherLoginDialog.this);
        }
    }

    private void init() {

        btn_close = findViewById(GetResUtils.getId(mActivity, "btn_close"));
        btn_close.setOnClickListener(this);

        btn_back = findViewById(GetResUtils.getId(mActivity, "btn_back"));
        btn_back.setOnClickListener(this);

        // Back leads to one-key login, so it is shown only when that option is enabled.
        if (AliPluginBridge.getInstance().showOneKeyLogin) {
            btn_back.setVisibility(View.VISIBLE);
        }else {
            btn_back.setVisibility(View.GONE);
        }

        WalleImageButton btn_login_phone = findViewById(GetResUtils.getId(mActivity, "btn_login_phone"));
        btn_login_phone.setImgOnClickListener(new WalleImageButton.ImgOnClickListener() {
            @Override
            public void doLogin() {
                // This dialog is passed as the second argument, where LoginContainerActivity
                // passes null.
                new PhoneLoginDialog(mActivity,OtherLoginDialog.this).show();
                // Reports straight to the BI listener with type code 101, unlike
                // LoginContainerActivity, which goes through reportCpsPassportEvent.
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_authclient,
                        CpsAccount.BI_SUB_EVENT_login,"phoneLogin",String.valueOf(101),"","","","","2.11.5");
            }
        });

        WalleImageButton btn_login_wechat = findViewById(GetResUtils.getId(mActivity, "btn_login_wechat"));
        btn_login_wechat.setImgOnClickListener(new WalleImageButton.ImgOnClickListener() {
            @Override
            public void doLogin() {
                // Without agreement, a toast asks the user to read and accept the policy terms; no
                // login starts and nothing is reported.
                if (!isAgreementCheck) {
                    Toast.makeText(mActivity,"请阅读并同意相关政策条款",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Login type 11 is used for this button, and 17 for the QQ button below; each is
                // also sent in the report.
                CpsAccount.getInstance().login(mActivity, 11);
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_authclient,
                        CpsAccount.BI_SUB_EVENT_login,"wechat",String.valueOf(11),"","","","","2.11.5");
            }
        });

        WalleImageButton btn_login_qq = findViewById(GetResUtils.getId(mActivity, "btn_login_qq"));
        btn_login_qq.setImgOnClickListener(new WalleImageButton.ImgOnClickListener() {
            @Override
            public void doLogin() {
                if (!isAgreementCheck) {
                    Toast.makeText(mActivity,"请阅读并同意相关政策条款",Toast.LENGTH_SHORT).show();
                    return;
                }
                CpsAccount.getInstance().login(mActivity, 17);
                BiReportUtil.getInstance().getmBiReportDataListener().OnReportPassport(CpsAccount.BI_PASSPORT_state_authclient,
                        CpsAccount.BI_SUB_EVENT_login,"qqLogin",String.valueOf(17),"","","","","2.11.5");
            }
        });

        WalleCheckBoxView otherLoginCheckBoxView = findViewById(R.id.other_login_checkbox_view);
        // 设置是否同意协议
        otherLoginCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                isAgreementCheck = checked;
            }
        });

        // 设置协议文本
        otherLoginCheckBoxView.setText(formatAgreementText());
    }

    @Override
    public void onClick(View v) {
        if (v == btn_close) {
            // Builds a user-cancelled result with codes 0 and -1 and sends it to the Unity object
            // CPSSDKCallback, method PassportCallback, before closing.
            JSONObject jsObj = ConvertTools.getInstance().formatUserInfoResult(0, -1, "用户取消登录", null);
            LogUtil.d("UnityMessageOtherLoginDialog#","onLoginFinish"+jsObj.toString());
            UnityPlayer.UnitySendMessage("CPSSDKCallback", "PassportCallback",jsObj.toString());

            dismiss();
            // Finishes the activity this dialog was built with, which is the container when it is
            // opened from setupView.
            mActivity.finish();
        }else if(v == btn_back){
            // Type 20 is the same one-key login that LoginContainerActivity starts for LOGIN_TYPE
            // 20.
            CpsAccount.getInstance().login(mActivity, 20);

            dismiss();
            mActivity.finish();
        }
    }

    /**
     * no exception
     */
    public static boolean startActivity(Context context, Intent intent) {
        // Returns false instead of throwing when the start fails.
        boolean ok = false;
        try {
            if (!(context instanceof Activity)) {
                // A non-activity context has no task to launch into, so FLAG_ACTIVITY_NEW_TASK is
                // needed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            ok = true;
        } catch (Throwable throwable) {
            //do nothing
        }
        return ok;
    }

    /**
     * 配置协议跳转的文本和url
     */
    private SpannableStringBuilder formatAgreementText() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append("我已阅读并同意《用户协议》及《隐私政策》");

        // The matcher runs on the same literal that was appended, so match offsets are valid
        // positions in stringBuilder.
        Matcher matcher = pattern.matcher("我已阅读并同意《用户协议》及《隐私政策》");
        String[] webUrlStrArr = new String[]{GetResUtils.getString(mActivity,"URL_TERMS_CN"),
                GetResUtils.getString(mActivity,"URL_POLICY_CN")};

        int i = 0;
        // Spans are capped at the two URLs; any further bracketed title is left plain.
        int strNumber = 2;
        while (matcher.find()) {
            if (i >= strNumber) {
                break;
            }
            // For example, the first match covers offsets 7 to 13 (《用户协议》, brackets included) and
            // takes the terms URL; the second covers 14 to 20 and takes the policy URL.
            String url = webUrlStrArr[i];
            // A title whose URL is empty gets no span, and i is not advanced.
            if (!TextUtils.isEmpty(url)) {
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(final View p1) {
                        try {
                            WebViewActivity.StartWebViewActivity(mActivity, url, 0);
                        } catch (Throwable ignore) {
                            ///do nothing
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Links are drawn in wal_tv_red, with no underline or shadow.
                        ds.setColor(mActivity.getColor(R.color.wal_tv_red));
                        ds.setUnderlineText(false);
                        ds.clearShadowLayer();
                    }
                }, matcher.start(), matcher.end(), 0);
                i++;
            }
        }
        return stringBuilder;
    }


}
