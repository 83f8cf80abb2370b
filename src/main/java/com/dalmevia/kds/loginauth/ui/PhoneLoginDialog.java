/*
 * Builds and drives a full-screen dialog where the user signs in with a mobile number and an SMS
 * code. The constructor inflates the layout, hides the dialog that opened it, and wires the
 * widgets in init(), where text watchers enable the send-code and login buttons only when the
 * inputs look complete. Requesting a code posts to the server on a background executor and hands
 * the raw reply to mHandler on the main looper, which parses it and calls the listener stored in
 * callbackListener. Logging in passes the number and code to AccountProcess; on success the user
 * JSON goes to Unity and the host activity finishes.
 */
package com.dalmevia.kds.loginauth.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.SMSType;
import com.dalmevia.kds.core.ZWCNServerURLs;
import com.dalmevia.kds.core.account.AccountListener;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.base.ConvertTools;
import com.dalmevia.kds.core.bridges.StatisticsPluginBridge;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.social.FFSocialUser;
import com.dalmevia.kds.core.ui.WebViewActivity;
import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.utils.FFUtils;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.dalmevia.kds.core.utils.ThreadPoolManager;
import com.dalmevia.kds.global.account.AccountProcess;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.loginauth.LoginContainerActivity;
import com.dalmevia.kds.loginauth.utils.GetResUtils;
import com.dalmevia.kds.loginauth.utils.StringUtil;
import com.dalmevia.kds.loginauth.view.CounterDownButton;
import com.dalmevia.kds.loginauth.view.WalleCheckBoxView;
import com.dalmevia.kds.loginauth.view.WallePhoneEditText;
import com.unity3d.player.UnityPlayer;
import com.drataro.commonsdk.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 手机号码登录的页面
 */
public class PhoneLoginDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "PhoneLoginDialog";
    private final Activity mActivity;
    /**
     * Dialog that opened this one, which may be null; the constructor dismisses it and the back
     * button shows it again.
     */
    private final Dialog mLastDialog;
    private ImageView btn_close, btn_back;

    /**
     * Listener for the latest code request. getCodeExecute overwrites it and mHandler reads it, so
     * if a second request starts before the first reply arrives, both replies reach the newer
     * listener.
     */
    public volatile CallbackListener callbackListener;
    /**
     * Message what codes for mHandler: 0 carries the response body in obj, and 2 signals an empty
     * response.
     */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_NETWORK = 2;
    private CounterDownButton counterDownButton;
    /**
     * Completion flags kept by the two text watchers; the login button is enabled only while both
     * are true.
     */
    private boolean phoneCompleted = false;
    private boolean codeCompleted = false;

    /**
     * Lazily matches each run of text between 《 and 》, brackets included, so that each bracketed
     * title in the agreement text can become its own link.
     */
    private static final Pattern pattern = Pattern.compile("《(.*?)》");

    public PhoneLoginDialog(Activity activity, Dialog dialog) {
        super(activity, GetResUtils.getStyleId(activity, "dialogAct"));
        try {
            // Must run before setContentView, because window features can't be requested once
            // content is set; any failure is ignored.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignored) {
        }
        this.mActivity = activity;
        // Content is set before init(), which looks up every child view by id.
        setContentView(GetResUtils.getLayoutId(activity, "ff_phone_login_dialog"));
        try {
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The transparent background and MATCH_PARENT size make the dialog cover the whole
                // screen.
                window.setLayout(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                FFDevice.hideBottomUIMenu(window);
            }
        } catch (Throwable throwable) {
        }
        this.mLastDialog = dialog;
        if (mLastDialog != null) {
            //隐藏上一个Dialog
            try {
                // The previous dialog is only dismissed, and the reference is kept so that onClick
                // can show it again.
                mLastDialog.dismiss();
            } catch (Throwable throwable) {
            }
        }
        init();
        // Registers this dialog with the container activity only when that instance exists; a null
        // instance skips the registration.
        LoginContainerActivity loginContainerActivity = LoginContainerActivity.getInstance();
        if (loginContainerActivity != null) {
            loginContainerActivity.setDialog(this);
        }

    }

    private void init() {
        // Not cancelable, so the system back key and outside taps leave it open, and only the
        // close and back icons end it.
        setCancelable(false);
        WalleCheckBoxView checkBoxView = findViewById(R.id.phone_login_checkbox_view);
        counterDownButton = findViewById(R.id.phone_login_btn_counter_down);
        WallePhoneEditText phontEt = findViewById(R.id.phone_login_et_phone);
        EditText phontVcode = findViewById(R.id.phone_login_et_vcode);
        Button btnLogin = findViewById(R.id.phone_login_btn_login);
        counterDownButton.setEnabled(false);
        btnLogin.setEnabled(false);
        //监听手机号是否输入完整
        phontEt.setWalleTextWatcher(new WallePhoneEditText.WalleTextWatcher() {
            @Override
            public void onTextChanged(String mobile) {
                phoneCompleted = StringUtil.isMobileNumber(mobile);
                // While the countdown runs, the countdown keeps control of the button, so a valid
                // number can't re-enable it early.
                if (!counterDownButton.isCountingDown()) {
                    counterDownButton.setEnabled(phoneCompleted);
                }
                btnLogin.setEnabled(phoneCompleted && codeCompleted);
                try {
                    if (phoneCompleted) {
                        LogUtil.d(TAG, "the phone number is completed");
                        // Fires on every text change that leaves a valid number, so editing can
                        // report this event more than once.
                        BiReportUtil.getInstance().reportCpsPassportEvent("phone_number_input_completed", CpsAccount.BI_SUB_EVENT_login,
                                "phoneLogin", String.valueOf(101),
                                "", "", "");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "afterTextChanged: error=" + e.getMessage());
                }
            }
        });

        //监听验证码是否输入完整
        phontVcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True only for exactly four characters: "123" and "12345" give false, while
                // "1234" gives true.
                codeCompleted = !TextUtils.isEmpty(s) && s.toString().length() == 4;
                btnLogin.setEnabled(phoneCompleted && codeCompleted);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.d(TAG, "the privacy checkbox#isChecked =" + isChecked);
                // The event name becomes privacy_box_checked or privacy_box_not_checked.
                BiReportUtil.getInstance().reportCpsPassportEvent("privacy_box_".concat(isChecked ? "checked" : "not_checked"),
                        CpsAccount.BI_SUB_EVENT_login,
                        "phoneLogin", String.valueOf(101),
                        "", "", "");
            }
        });
        // The agreement text with its clickable titles is set once, here.
        checkBoxView.setText(formatAgreementText());
        //点击获取验证码
        counterDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement checkbox must be ticked before any code is requested.
                if (!checkBoxView.isChecked()) {
                    ToastUtils.showToast("请先同意用户协议和隐私政策");
                    return;
                }

                // Spaces are removed before validation.
                String phone = phontEt.getText().toString().trim().replace(" ", "");
                if (!StringUtil.isMobileNumber(phone)) {
                    ToastUtils.showToast("手机号码格式错误");
                    return;
                }

                // The countdown starts as soon as the request is issued, whatever the request's
                // later result.
                counterDownButton.start();
                getCode(phone);

            }
        });
        btn_close = findViewById(GetResUtils.getId(mActivity, "phone_login_btn_close"));
        btn_close.setOnClickListener(this);// 关闭dialog按钮
        btn_back = findViewById(GetResUtils.getId(mActivity, "phone_login_btn_back"));
        btn_back.setOnClickListener(this);// 返回按钮

        //点击登录
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again here because the login button's enabled state depends only on the
                // two input flags, not on the checkbox.
                if (!checkBoxView.isChecked()) {
                    Toast.makeText(mActivity, "请阅读并同意相关政策条款", Toast.LENGTH_SHORT).show();
                    return;
                }
                FFSocialUser ffSocialUser = new FFSocialUser();
                // The same space-stripped number is sent as the social user id, with type 101, the
                // value also used as bindType when the code was requested.
                String mobile = phontEt.getText().toString().trim().replace(" ", "");
                ffSocialUser.id = mobile;
                ffSocialUser.type = 101;
                BiReportUtil.getInstance().reportCpsPassportEvent("sms_code_input_completed", CpsAccount.BI_SUB_EVENT_login,
                        "phoneLogin", String.valueOf(101),
                        "", "", "");
                // The callback switches to the UI thread with runOnUiThread before touching views
                // or the activity, so it works whichever thread delivers it.
                AccountProcess.getInstance().verificationCode(mActivity, 101, ffSocialUser, phontVcode.getText().toString().trim(), new AccountListener() {
                    @Override
                    public void onLoginFinish(int code, String message, FFUserInfo ffUserInfo) {
                        LogUtil.d(TAG, "verificationCode#onLoginFinish [ code:" + code + " , message:" + message);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success needs both a zero code and non-null user info; any other
                                // result takes the failure branch.
                                if (code == 0 && ffUserInfo != null) {
                                    BiReportUtil.getInstance().reportCpsPassportEvent("sms_code_login_succeeded", CpsAccount.BI_SUB_EVENT_login,
                                            "phoneLogin", String.valueOf(101),
                                            String.valueOf(code), "success", "");
                                    // The dialog and the host activity close before the result is
                                    // sent to Unity.
                                    dismiss();
                                    mActivity.finish();

                                    JSONObject userJson = ConvertTools.getInstance().formatUserInfoResult(0, code, message, ffUserInfo);
                                    LogUtil.d(TAG, "callback to unity#userInfo:" + userJson.toString());
                                    //回调给Unity
                                    UnityPlayer.UnitySendMessage("CPSSDKCallback", "PassportCallback", userJson.toString());

                                    // New users are reported to statistics as a registration and
                                    // returning users as a login.
                                    if (ffUserInfo.isNew()) {
                                        StatisticsPluginBridge.getInstance().register("Phone", ffUserInfo.getUserId());
                                    } else {
                                        StatisticsPluginBridge.getInstance().login("Phone", ffUserInfo.getUserId());
                                    }
                                } else {
                                    BiReportUtil.getInstance().reportCpsPassportEvent("sms_code_login_failed", CpsAccount.BI_SUB_EVENT_login,
                                            "phoneLogin", String.valueOf(101),
                                            String.valueOf(code), String.valueOf(message), "");
                                    // On failure the dialog stays open with its inputs intact, so
                                    // the user can retry.
                                    Toast.makeText(mActivity, "验证失败,请再次重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onSwitchAccountFinish(int i, String s, FFUserInfo ffUserInfo) {

                    }

                });
            }
        });

        //扩大关闭和返回按钮的点击区域
        FFUtils.expandTouchArea(btn_close, 30);
        // Both small icon buttons get their touch area enlarged by 30 through FFUtils.
        FFUtils.expandTouchArea(btn_back, 30);
    }

    @Override
    public void onClick(View v) {
        // Close ends the whole login flow, finishing the activity as well.
        if (v == btn_close) {
            dismiss();
            mActivity.finish();
        }
        if (v == btn_back) {
            // Back only swaps dialogs: the previous one is shown again and the activity stays
            // alive.
            if (mLastDialog != null) {
                mLastDialog.show();
            }
            dismiss();
        }
    }

    /**
     * Reports the request, then delegates to getCodeExecute with a listener that turns the server
     * code into a toast and a BI event; only code 0 counts as sent.
     */
    public void getCode(String phone) {
        LogUtil.d(TAG, "getCode(...) called for:" + phone);
        BiReportUtil.getInstance().reportCpsPassportEvent("request_the_sms_code", CpsAccount.BI_SUB_EVENT_login,
                "phoneLogin", String.valueOf(101),
                "", "", "");
        getCodeExecute(phone, new PhoneLoginDialog.CallbackListener() {
            @Override
            public void onFinish(int code, String message) {
                if (code == 0) {
                    BiReportUtil.getInstance().reportCpsPassportEvent("request_the_sms_code_succeeded", CpsAccount.BI_SUB_EVENT_login,
                            "phoneLogin", String.valueOf(101),
                            String.valueOf(code), "success", "");
                    Toast.makeText(mActivity, "验证码发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    BiReportUtil.getInstance().reportCpsPassportEvent("request_the_sms_code_failed", CpsAccount.BI_SUB_EVENT_login,
                            "phoneLogin", String.valueOf(101),
                            String.valueOf(code), String.valueOf(message), "");
                    Toast.makeText(mActivity, "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Result of a code request: 0 is success, 10000 marks a local network or parsing failure, and
     * -1 marks a reply without a code field.
     */
    public interface CallbackListener {
        void onFinish(int code, String message);
    }

    /**
     * 请求短信验证码
     */
    void getCodeExecute(String phone, final CallbackListener callbackListener) {
        // Stored before the worker starts, so mHandler can find it when the reply is posted.
        this.callbackListener = callbackListener;
        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            // The request starts from the shared app data JSON and adds the game, device and phone
            // fields.
            JSONObject requestJsonObject = FFAppData.toJSON();

            // A failing put is swallowed, so the request is still sent with whatever fields were
            // added so far.
            try {
                requestJsonObject.put("gameId", CPSChannelConfig.getInstance().getGameId());
                requestJsonObject.put("deviceId", FFDevice.getDeviceInstallId(mActivity));
                requestJsonObject.put("payload", SMSType.BIND_PHONE.getType());
                requestJsonObject.put("bindType", 101);
                requestJsonObject.put("msgType", SMSType.BIND_PHONE.getType());
                requestJsonObject.put("bindKey",phone);
            } catch (Throwable throwable) {
            }

            LogUtil.d(TAG, "getCodeExecute#requestJsonString: " + requestJsonObject.toString());

            // Synchronous post, which is why it runs on the executor and not on the calling
            // thread.
            String responseResult = OkHttpUtils.syncPostRequest(ZWCNServerURLs.getSMSCodeForPhoneNumberLoginUrl(mActivity), requestJsonObject);

            LogUtil.d(TAG, "getCodeExecute#responseResult: " + responseResult);

            // An empty or null body is reported as a network failure; any non-empty body goes to
            // the main thread to be parsed.
            if (!TextUtils.isEmpty(responseResult)) {
                Message m = new Message();
                m.what = REQUEST_SUCCESS;
                m.obj = responseResult;
                mHandler.sendMessage(m);
            } else {
                Message m = new Message();
                m.what = REQUEST_NETWORK;
                mHandler.sendMessage(m);
            }
        });
    }

    /**
     * Bound to the main looper, so the listener, which shows toasts, always runs on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    // A body that is not valid JSON ends in the catch below and is reported as
                    // code 10000 with the exception message.
                    try {
                        String result = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(result);
                        // A body without a code field yields -1, which getCode treats as a
                        // failure.
                        int code = jsonObject.optInt("code", -1);//是否成功的状态字段
                        String message = jsonObject.optString("msg", "");
                        //此处返回结果
                        callbackListener.onFinish(code, message);
                    } catch (Throwable throwable) {
                        callbackListener.onFinish(10000, throwable.getMessage());
                    }
                    break;
                case REQUEST_NETWORK:
                    callbackListener.onFinish(10000, "网络异常,请重试");
                    break;
            }

        }
    };

    /**
     * Turns each 《…》 title in the agreement string into a red link without underline. The first
     * match opens URL_TERMS_CN and the second URL_POLICY_CN, and a third match ends the loop. For
     * a text such as "同意《用户协议》和《隐私政策》", match 0 links 《用户协议》 to the terms URL and match 1 links
     * 《隐私政策》 to the policy URL.
     */
    private SpannableStringBuilder formatAgreementText() {
        String baseText = GetResUtils.getString(mActivity, "w_account_agreement_text");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(baseText);
        Matcher matcher = pattern.matcher(baseText);
        String[] urls = {GetResUtils.getString(mActivity, "URL_TERMS_CN"),
                GetResUtils.getString(mActivity, "URL_POLICY_CN")};
        int index = 0;
        while (matcher.find()) {
            String value = matcher.group();
            // index counts the matches, and start picks the URL for the current match.
            int start = index++;
            if (start >= urls.length) {
                break;
            }
            // Captured per match, so each span's click opens its own URL.
            String url = urls[start];
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    BiReportUtil.getInstance().reportCpsPassportEvent("clicked_privacy_and_terms", CpsAccount.BI_SUB_EVENT_login,
                                   "phoneLogin", String.valueOf(101),
                            "", url, "");
                    WebViewActivity.StartWebViewActivity(mActivity, url, 0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The color comes from the wal_tv_red resource and replaces the default link
                    // color.
                    ds.setColor(mActivity.getColor(R.color.wal_tv_red));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            }, baseText.indexOf(value), baseText.indexOf(value) + value.length(), 0);
        }
        return builder;
    }

}
