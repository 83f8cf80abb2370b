/*
 * Shows a full-screen dialog that sends an SMS code to a phone number and then logs the user in
 * with the code they type. Building the dialog does several things: it dismisses the previous
 * dialog, registers itself with LoginContainerActivity, starts a 60-second countdown that locks
 * the resend button, and sends the first code request. Each request runs on a single-thread
 * executor and posts the raw response to a main-looper Handler. The Handler parses it and calls
 * whichever callbackListener getCodeExecute stored last. When PassView reports a complete code,
 * AccountProcess verifies it: success closes everything and sends the user info to Unity as JSON,
 * and failure clears the input and shows a toast.
 */
package com.dalmevia.kds.loginauth.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.SMSType;
import com.dalmevia.kds.core.ZWCNServerURLs;
import com.dalmevia.kds.core.account.AccountListener;
import com.dalmevia.kds.core.account.FFUserInfo;
import com.dalmevia.kds.core.base.ConvertTools;
import com.dalmevia.kds.core.bridges.StatisticsPluginBridge;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.social.FFSocialUser;
import com.dalmevia.kds.core.utils.FFDevice;
import com.dalmevia.kds.core.utils.FFUtils;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.dalmevia.kds.core.utils.ThreadPoolManager;
import com.dalmevia.kds.global.account.AccountProcess;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.loginauth.LoginContainerActivity;
import com.dalmevia.kds.loginauth.utils.GetResUtils;
import com.dalmevia.kds.loginauth.view.OnPasswordInputFinish;
import com.dalmevia.kds.loginauth.view.PassView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Package-private and built only through its constructor, which also calls init, so constructing
 * an instance already sends an SMS request.
 */
class VerificationCodeDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "VerificationCodeDialog";
    private final Activity mActivity;
    /**
     * The dialog shown before this one, possibly null; it is dismissed on construction and shown
     * again by the back button.
     */
    private final Dialog mLastDialog;
    private final String mPhoneNumber;
    private ImageView btn_close;
    private ImageView btn_back;
    private Button btn_getCode;
    private TextView text_phone_number;
    private TextView text_get_code_tip;
    private PassView mPassView;
    /**
     * Countdown length in milliseconds; with the 1000 ms tick interval the resend label counts
     * down in whole seconds by integer division, so 59400 ms shows as 59.
     */
    private final long futureTime = 60000;
    private VerificationCodeCountDownTimer verificationCodeCountDownTimer;

    /**
     * Replaced on every getCodeExecute call; mHandler invokes whatever listener is stored when a
     * response arrives, not necessarily the one that issued that request.
     */
    public volatile callbackListener callbackListener;

    /**
     * Message.what values sent from the worker thread to mHandler: success means only that the
     * response body was non-empty, while network means it was empty.
     */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_NETWORK = 2;

    VerificationCodeDialog(Activity activity, Dialog lastDialog, String phoneNumber) {
        // Theme, layout and view ids are resolved by name at runtime through GetResUtils rather
        // than compiled resource constants.
        super(activity, GetResUtils.getStyleId(activity, "dialogAct"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(GetResUtils.getLayoutId(activity, "ff_verification_code_dialog"));
        mActivity = activity;
        Window window = getWindow();
        if (window != null) {
            // A transparent background and MATCH_PARENT size let the layout itself draw the whole
            // screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            FFDevice.hideBottomUIMenu(window);
        }

        mLastDialog = lastDialog;
        if(mLastDialog != null){
            mLastDialog.dismiss();
        }
        mPhoneNumber = phoneNumber;

        BiReportUtil.getInstance().reportCpsPassportEvent("show_request_the_sms_code_ui",
                CpsAccount.BI_SUB_EVENT_login,"phoneLogin", String.valueOf(101),
                "", "", "");

        // Must run after mPhoneNumber is assigned, because init displays the number and sends the
        // first request with it.
        init();

        LoginContainerActivity loginContainerActivity = LoginContainerActivity.getInstance();
        if (loginContainerActivity != null) {
            loginContainerActivity.setDialog(this);
        }
        LogUtil.d(TAG, "VerificationCodeDialog");
    }

    private void init() {
        // Not cancelable, so the system back key and outside touches do nothing; only the close
        // button, the back button or a successful login close this dialog.
        setCancelable(false);
        btn_close = findViewById(GetResUtils.getId(mActivity, "btn_close"));
        btn_close.setOnClickListener(this);
        btn_back = findViewById(GetResUtils.getId(mActivity, "btn_back"));
        btn_back.setOnClickListener(this);
        btn_getCode = findViewById(GetResUtils.getId(mActivity, "btn_getCode"));
        btn_getCode.setOnClickListener(this);
        text_get_code_tip = findViewById(GetResUtils.getId(mActivity, "text_get_code_tip"));
        text_phone_number = findViewById(GetResUtils.getId(mActivity, "text_phone_number"));
        // For an empty or null number the text view keeps its layout default, but the request is
        // still sent with that value.
        if(!TextUtils.isEmpty(mPhoneNumber)){
            text_phone_number.setText(mPhoneNumber);
        }

        mPassView = findViewById(GetResUtils.getId(mActivity, "verification_code_pass_view"));
        setPassView();

        // The countdown starts before the request, so the resend button is locked immediately
        // instead of after the network round trip.
        verificationCodeCountDownTimer = new VerificationCodeCountDownTimer(futureTime, 1000);
        verificationCodeCountDownTimer.start();

        getCode(mActivity, mPhoneNumber);

        FFUtils.expandTouchArea(btn_close, 30);
        FFUtils.expandTouchArea(btn_back, 30);
    }

    @Override
    public void onClick(View view) {
        // Closing finishes the hosting activity too, ending the whole login flow without sending
        // anything to Unity.
        if (view == btn_close) {
            verificationCodeCountDownTimer.cancel();
            dismiss();
            mActivity.finish();
        }

        if(view == btn_back) {
            LogUtil.d(TAG, "go back");
            BiReportUtil.getInstance().reportCpsPassportEvent("back_from_request_the_sms_code",
                    CpsAccount.BI_SUB_EVENT_login,"phoneLogin", String.valueOf(101),
                    "", "", "");
            // The previous dialog is shown before this one is dismissed, so the user returns to
            // the number-entry step.
            if (mLastDialog != null){
                mLastDialog.show();
            }
            verificationCodeCountDownTimer.cancel();
            dismiss();
        }

        // Reachable only once the timer's onFinish has made the button clickable again; starts a
        // fresh 60-second countdown and a new request.
        if(view == btn_getCode) {
            LogUtil.d(TAG, "request the sms code again");
            BiReportUtil.getInstance().reportCpsPassportEvent("request_the_sms_code_again",
                    CpsAccount.BI_SUB_EVENT_login,"phoneLogin", String.valueOf(101),
                    "", "", "");
            verificationCodeCountDownTimer = new VerificationCodeCountDownTimer(futureTime, 1000);
            verificationCodeCountDownTimer.start();

            getCode(mActivity, mPhoneNumber);
        }
    }

    class VerificationCodeCountDownTimer extends CountDownTimer {
        public VerificationCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Every tick reapplies the locked state: grey background, visible number, sent-to tip
            // and a "seconds until resend" label; for example, millisUntilFinished 42750 shows 42.
            btn_getCode.setBackgroundResource(GetResUtils.getDrawableId(mActivity,"get_code_btn_bkg"));
            text_phone_number.setVisibility(View.VISIBLE);
            text_get_code_tip.setText("已发送至");
            btn_getCode.setText(String.format("%s秒后可重发", millisUntilFinished / 1000 + ""));
            btn_getCode.setClickable(false);
        }

        @Override
        public void onFinish() {
            // Restores the resend state: red background, clickable button, hidden phone number and
            // a tip asking for the code.
            btn_getCode.setText("重发");
            btn_getCode.setBackgroundResource(GetResUtils.getDrawableId(mActivity, "get_code_btn_bkg_red"));
            btn_getCode.setClickable(true);
            text_phone_number.setVisibility(View.GONE);
            text_get_code_tip.setText("请输入手机验证码");
        }
    }

    private void setPassView() {
        mPassView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                // The phone number is the account id, and type 101 matches the bindType sent with
                // the SMS request.
                FFSocialUser ffSocialUser = new FFSocialUser();
                ffSocialUser.id = mPhoneNumber;
                ffSocialUser.type = 101;

                BiReportUtil.getInstance().reportCpsPassportEvent("sms_code_input_completed",
                        CpsAccount.BI_SUB_EVENT_login,"phoneLogin", String.valueOf(101),
                        "", "", "");
                // The listener may be called off the main thread, so all UI work inside it goes
                // through runOnUiThread.
                AccountProcess.getInstance().verificationCode(mActivity, 101,
                        ffSocialUser, mPassView.getStrPassword(), new AccountListener() {
                            @Override
                            public void onLoginFinish(final int code, final String message, final FFUserInfo userInfo) {
                                LogUtil.d(TAG, "verificationCode#onLoginFinish [ code:" + code + " , message:" + message);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The input is cleared on both outcomes, so after a
                                        // failure the whole code must be typed again.
                                        mPassView.clearAll();
                                        // Success needs both code 0 and a non-null userInfo; code
                                        // 0 with null user info takes the failure branch.
                                        if (code == 0 && userInfo != null) {
                                            BiReportUtil.getInstance().reportCpsPassportEvent("sms_code_login_succeeded",
                                                    CpsAccount.BI_SUB_EVENT_login,"phoneLogin", String.valueOf(101),
                                                    "0", "success", "");
                                            // The dialog and activity close before the result is
                                            // sent to Unity; the Unity message and statistics
                                            // calls below still run in this runnable.
                                            dismiss();
                                            mActivity.finish();

                                            // Builds the JSON passed to the Unity object
                                            // CPSSDKCallback, method PassportCallback, from code,
                                            // message and user info.
                                            JSONObject userInfoResult = ConvertTools.getInstance().formatUserInfoResult(0,
                                                    code, message, userInfo);
                                            LogUtil.d(TAG, "callback to unity#userInfo:" + userInfoResult.toString());
                                            UnityPlayer.UnitySendMessage("CPSSDKCallback", "PassportCallback",
                                                    userInfoResult.toString());
                                            // isNew decides whether the statistics bridge records
                                            // a registration or a login for this user id.
                                            if (userInfo.isNew()) {
                                                StatisticsPluginBridge.getInstance().register("Phone", userInfo.getUserId());
                                            } else {
                                                StatisticsPluginBridge.getInstance().login("Phone", userInfo.getUserId());
                                            }
                                        } else {
                                            BiReportUtil.getInstance().reportCpsPassportEvent("sms_code_login_failed",
                                                    CpsAccount.BI_SUB_EVENT_login,"phoneLogin", String.valueOf(101),
                                                    String.valueOf(code), String.valueOf(message), "");
                                            Toast.makeText(mActivity, "验证失败,请再次重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                            @Override
                            public void onSwitchAccountFinish(int code, String message, FFUserInfo userInfo) {
                            }
                        });
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }
        });
    }

    /**
     * Adds BI reporting and a toast to getCodeExecute's result; the listener runs on the main
     * thread through mHandler, so the toasts are shown there.
     */
    public void getCode(Activity activity, String phoneNumber) {
        LogUtil.d(TAG, "getCode(...) called for:" + phoneNumber);
        BiReportUtil.getInstance().reportCpsPassportEvent("request_the_sms_code",
                CpsAccount.BI_SUB_EVENT_login,"phoneLogin", String.valueOf(101),
                "", "", "");
        getCodeExecute(activity, phoneNumber, new callbackListener() {
            @Override
            public void onFinish(int code, String msg) {
                if (code == 0) {
                    BiReportUtil.getInstance().reportCpsPassportEvent("request_the_sms_code_succeeded",
                            CpsAccount.BI_SUB_EVENT_login,"phoneLogin", String.valueOf(101),
                            "0", "success", "");
                    Toast.makeText(mActivity, "验证码发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    BiReportUtil.getInstance().reportCpsPassportEvent("request_the_sms_code_failed",
                            CpsAccount.BI_SUB_EVENT_login,"phoneLogin", String.valueOf(101),
                            String.valueOf(code), String.valueOf(msg), "");
                    Toast.makeText(mActivity, "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void getCodeExecute(final Activity activity, String phoneNumber, callbackListener callbackListener) {

        // Stored before the task is queued, so mHandler has a listener by the time any response is
        // posted.
        this.callbackListener = callbackListener;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(() -> {
            // Starts from the shared app data JSON and adds the request fields; payload and
            // msgType carry the same SMS type value.
            JSONObject jsonObject = FFAppData.toJSON();
            // If any put throws, the remaining fields are skipped silently and the request still
            // goes out with whatever was added so far.
            try {
                jsonObject.put("gameId", CPSChannelConfig.getInstance().getGameId());
                jsonObject.put("deviceId", FFDevice.getDeviceInstallId(activity));
                jsonObject.put("payload", SMSType.BIND_PHONE.getType());
                jsonObject.put("bindType", 101);
                jsonObject.put("msgType", SMSType.BIND_PHONE.getType());
                jsonObject.put("bindKey", phoneNumber);
            } catch (Throwable e) {
                // do nothing
            }
            LogUtil.d(TAG, "getCodeExecute#requestJsonString: " + jsonObject.toString());
            // A blocking POST on the executor thread; the single executor runs queued requests one
            // after another in submission order.
            String responseResult = OkHttpUtils.syncPostRequest(ZWCNServerURLs.getSMSCodeForPhoneNumberLoginUrl(activity), jsonObject);
            LogUtil.d(TAG, "getCodeExecute#responseResult: " + responseResult);
            // Only emptiness is checked here: a non-empty body carrying an error code still goes
            // out as REQUEST_SUCCESS and is judged by its JSON code on the main thread.
            if (!TextUtils.isEmpty(responseResult)) {
                Message message = new Message();
                message.what = REQUEST_SUCCESS;
                message.obj = responseResult;
                mHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = REQUEST_NETWORK;
                mHandler.sendMessage(message);
            }
        });
    }

    // Delivers the SMS request result to the current callbackListener on the main thread
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_SUCCESS:
                    try {
                        String responseResult = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(responseResult);
                        // A missing code becomes -1 and a missing msg becomes empty, so a body
                        // without a code is reported as a failure.
                        int code = jsonObject.optInt("code", -1);
                        String message = jsonObject.optString("msg", "");
                        callbackListener.onFinish(code, message);
                    } catch (Throwable e) {
                        // A body that is not valid JSON reports code 10000 with the exception
                        // message, the same code used for an empty response.
                        callbackListener.onFinish(10000, e.getMessage());
                    }
                    break;
                case REQUEST_NETWORK:
                    callbackListener.onFinish(10000, "网络异常,请重试");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * A single result callback where code 0 means the server accepted the SMS request; any other
     * value is a failure.
     */
    public interface callbackListener {
        void onFinish(int code, String msg);
    }
}
