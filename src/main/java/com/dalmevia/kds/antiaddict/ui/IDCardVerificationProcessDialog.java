/*
 * Collects a user's name and ID-card number, checks the number locally, and posts both to the
 * server for real-name verification. Two text watchers keep the commit button enabled only while
 * both fields are non-empty, and they report analytics events as the input looks complete. On
 * commit, a locally valid number whose estimated age is above 17 goes straight to verifyID.
 * Otherwise the dialog switches to a confirmation view, whose confirm button calls verifyID. A
 * successful answer closes the dialog and is handed to AntiAddictionManager; a failure restores
 * the cleared input view and shows the message.
 */
package com.dalmevia.kds.antiaddict.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevia.kds.antiaddict.AntiAddictionManager;
import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.ZWCNServerURLs;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.utils.AppUtil;
import com.dalmevia.kds.core.utils.ClickingLimitUtil;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.dalmevia.kds.global.account.AccountRequest;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.loginauth.LoginContainerActivity;
import com.dalmevia.kds.loginauth.view.WalleEditText;
import com.dalmevia.kds.platform.CpsSdk;
import com.drataro.commonsdk.common.widget.dialog.BaseDialog;
import com.drataro.commonsdk.common.widget.dialog.ProcessLoadingDialog;
import com.drataro.commonsdk.network.NetworkRequestCallback;
import com.drataro.commonsdk.utils.ToastUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class IDCardVerificationProcessDialog extends BaseDialog {
    private static final String TAG = "IDCardVerificationProcessDialog#";
    private final Activity mActivity;

    /**
     * Each flag is true while its field is non-empty. The commit button is enabled only when both
     * are true, so each watcher reads the other's flag.
     */
    private volatile boolean hasIdCard = false;
    private volatile boolean hasRealName = false;

    private WalleEditText etId, etName;

    private Button btnCommit, btnSwitch;
    private Button tv_reinput;
    private Button tv_confirm;
    private LinearLayout inputLayout;
    private LinearLayout resultLayout;
    private TextView idcard_title;
    private TextView tv_confirm_id;
    private TextView tv_confirm_name;
    private TextView tv_confirm_type;
    private TextView mainTipTv;
    private TextView tvError;

    public IDCardVerificationProcessDialog(Activity mActivity) {
        super(mActivity);
        this.mActivity = mActivity;
    }

    @Override
    protected String currentContentViewLayoutName() {
        return "w_account_realname_dialog";
    }

    @Override
    protected void initViews() {
        LogUtil.d(TAG, "init(...) called");
        BiReportUtil.getInstance().reportCpsPassportEvent("show_id_card_verification_ui", CpsAccount.BI_SUB_EVENT_ID_VERIFICATION, "", "",
                "", "", "");
        inputLayout = findViewById(R.id.idcard_commit_layout);
        resultLayout = findViewById(R.id.idcard_result_layout);
        idcard_title = findViewById(R.id.idcard_title);
        tv_confirm_id = findViewById(R.id.tv_confirm_id);
        tv_confirm_name = findViewById(R.id.tv_confirm_name);
        tv_confirm_type = findViewById(R.id.tv_confirm_type);
        mainTipTv = findViewById(R.id.idcard_top_info);

        tv_reinput = findViewById(R.id.tv_reinput);
        tv_confirm = findViewById(R.id.tv_confirm);
        btnCommit = findViewById(R.id.tv_renzheng);
        btnSwitch = findViewById(R.id.idcard_switch_btn);
        tvError = findViewById(R.id.tv_error_msg);

        etId = findViewById(R.id.idcarddialog_id);
        etName = findViewById(R.id.idcarddialog_name);
        etId.setWalleTextWatcher(new WalleEditText.WalleTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                hasIdCard = !TextUtils.isEmpty(s);
                btnCommit.setEnabled(hasIdCard && hasRealName);
                try {
                    // Lengths above 14 cover both the 15- and 18-character forms. The event is
                    // sent only when validation passes, and it repeats on every later edit that
                    // still validates. Exceptions are swallowed so that reporting never breaks
                    // typing.
                    if (!TextUtils.isEmpty(s) && s.length() > 14) {
                        if (validateIdCardNumbers(s.toString().trim()).equals("success")) {
                            LogUtil.d(TAG, "the id number input id completed");
                            BiReportUtil.getInstance().reportCpsPassportEvent("the_id_number_input_completed", CpsAccount.BI_SUB_EVENT_ID_VERIFICATION, "", "",
                                    "", "", "");
                        }
                    }
                } catch (Throwable e) {
                }
            }
        });
        etName.requestFocus();
        etName.setWalleTextWatcher(new WalleEditText.WalleTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                hasRealName = !TextUtils.isEmpty(s);
                btnCommit.setEnabled(hasIdCard && hasRealName);

                try {
                    // Any name of two or more characters counts as complete, and the event fires
                    // on every such change, not just once.
                    if (!TextUtils.isEmpty(s) && s.length() >= 2) {
                        LogUtil.d(TAG, "the name is completed");
                        BiReportUtil.getInstance().reportCpsPassportEvent("the_id_name_input_completed", CpsAccount.BI_SUB_EVENT_ID_VERIFICATION, "", "",
                                "", "", "");
                    }
                } catch (Throwable e) {
                }
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyID();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's enabled state only checks for non-empty text, so whitespace-only
                // input can reach this point. It returns here silently, without setting an error
                // message.
                if (etId.getText() == null || etId.getText().toString().trim().isEmpty()) {
                    return;
                }
                if (etName.getText() == null || etName.getText().toString().trim().isEmpty()) {
                    return;
                }
                String id = etId.getText().toString().trim();
                String idCardValidInfo = validateIdCardNumbers(id);
                // The age is the current year minus the birth year. A difference of 18 or more, or
                // MAX_VALUE when parsing fails, calls verifyID directly. A difference of 17 or
                // less shows the confirmation view first.
                if (idCardValidInfo.equals("success")) {
                    int age = retrieveTheAgeFromIdCardNumbers(id);
                    if (age > 17) {
                        verifyID();
                    } else {
                        changeToConfirmId();
                    }
                } else {
                    // Shows the validation message while keeping both fields' text, so the user
                    // can correct the number.
                    tvError.setText(idCardValidInfo);
                }
            }
        });
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled first so that a second tap cannot start another login.
                // The dialog and the current login container are then closed before login is
                // restarted with 20.
                btnSwitch.setEnabled(false);
                dismiss();
                LoginContainerActivity.closeCurrent();
                CpsSdk.getInstance().login(mActivity, 20);
            }
        });
        tv_reinput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToInputId();
            }
        });
        // Back and outside touches are ignored. The dialog closes through a successful
        // verification or the switch button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Starts in the input view with both fields cleared.
        changeToInputId();
    }

    private void verifyID() {
        // Rapid repeat taps are dropped before any event is reported or any request is sent.
        if (ClickingLimitUtil.isClickingTooFast()) {
            return;
        }
        LogUtil.d(TAG, "verifyID() called");
        BiReportUtil.getInstance().reportCpsPassportEvent("request_to_verify", CpsAccount.BI_SUB_EVENT_ID_VERIFICATION, "", "",
                "", "", "");
        tvError.setText("");
        Map<String, Object> map = new HashMap<>();
        map.put("name", etName.getText().toString().trim());
        // The number is trimmed and upper-cased with Locale.ROOT, so a lowercase x is sent as X
        // whatever the device locale.
        map.put("idNum", etId.getText().toString().trim().toUpperCase(Locale.ROOT));
        map.put("gameId", CPSChannelConfig.getInstance().getGameId());
        map.put("userId", AccountRequest.getCurrentUserInfo().getUserId());
        map.put("deviceId", AppUtil.getAndroidID());
        ProcessLoadingDialog.show(mActivity, "认证中...");
        OkHttpUtils.asyncPostRequest(mActivity, ZWCNServerURLs.getIDCardVerificationUrl(mActivity), map, new NetworkRequestCallback() {
            @Override
            public void onFinished(int status, String message, String data) {
                // The loading dialog is cancelled first, so it closes on both the success and the
                // failure branch.
                ProcessLoadingDialog.cancel();
                // Success needs status 0 and non-null data. If the data cannot be parsed,
                // alreadyVerified stays -1 and the message stays empty, but the raw data is still
                // passed on.
                if (status == 0 && data != null) {
                    BiReportUtil.getInstance().reportCpsPassportEvent("request_to_verify_succeeded", CpsAccount.BI_SUB_EVENT_ID_VERIFICATION, "",
                            "", String.valueOf(status), String.valueOf(message), "");
                    int alreadyVerified = -1;
                    String verifiedMsg = "";
                    try {
                        JSONObject userObject = new JSONObject(data);
                        alreadyVerified = userObject.optInt("data", -1);
                        verifiedMsg = userObject.optString("msg", "");
                        if (TextUtils.isEmpty(verifiedMsg)) {
                            // An empty "msg" falls back to the "message" field. Each field
                            // defaults to "" when it is absent.
                            verifiedMsg = userObject.optString("message", "");
                        }
                    } catch (Throwable t) {

                    }
                    // The dialog is closed before the manager is notified, in every success case,
                    // including data that could not be parsed.
                    IDCardVerificationProcessDialog.this.cancel();
                    AntiAddictionManager.getInstance().onIdCardVerificationFinished(alreadyVerified, verifiedMsg, data);
                } else {
                    BiReportUtil.getInstance().reportCpsPassportEvent("request_to_verify_failed", CpsAccount.BI_SUB_EVENT_ID_VERIFICATION, "", "",
                            String.valueOf(status), String.valueOf(message), "");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(message != null ? message : "");
                            // changeToInputId clears both fields before the error text is set, so
                            // the message stays visible while the user retypes everything.
                            changeToInputId();
                            tvError.setText(message != null ? message : "");
                        }
                    });
                }
            }
        });
    }

    /**
     * If Calendar throws, MAX_VALUE is returned. Validation then accepts any year from 1900 on,
     * and the age estimate becomes a large positive number.
     */
    private int getTheCurrentYear() {
        try {
            Calendar date = Calendar.getInstance();
            return date.get(Calendar.YEAR);
        } catch (Throwable t) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * 根据身份证号中的出生年份估算年龄
     */
    private int retrieveTheAgeFromIdCardNumbers(String userAge) {
        try {
            int currentYear = getTheCurrentYear();
            String birth = birthYearOf(userAge);
            return currentYear - Integer.parseInt(birth);
        } catch (Throwable t) {

        }
        return Integer.MAX_VALUE;
    }

    /**
     * The birth year's text: characters 7 to 10, or for 15 characters "19" plus characters 7 and 8.
     */
    private static String birthYearOf(String id) {
        return id.length() == 15 ? "19" + id.substring(6, 8) : id.substring(6, 10);
    }

    /**
     * Checks only two things: that the length is 15 or 18, and that characters 7 to 10 (for 15
     * characters, "19" plus characters 7 and 8) parse as a year from 1900 to the current year.
     * For example, 18 characters with 1990 there return
     * "success", and 17 characters return the length message. It returns either an error message
     * or "success", which callers compare with equals. A value such as "19a0" makes parseInt
     * throw, which produces the format message.
     */
    private String validateIdCardNumbers(String id) {
        if (id == null || TextUtils.isEmpty(id)) return "身份证号码位数错误!";
        id = id.toUpperCase();
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码位数错误!";
        }
        try {
            String birth = birthYearOf(id);
            int year = Integer.parseInt(birth);
            int currentYear = getTheCurrentYear();
            if (year < 1900 || year > currentYear) {
                return "身份证号码年份错误!";
            }
        } catch (Throwable t) {
            return "身份证号码出生年月日格式错误!";
        }
        return "success";
    }

    /**
     * The label uses the full birth date through isOver18, while arrival here came from the
     * year-only estimate. A 15-character number always gets the minor label, because isOver18
     * requires 18 characters. The shown texts are the raw field values, not trimmed.
     */
    private void changeToConfirmId() {
        inputLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        idcard_title.setText(R.string.w_anti_result_title);
        mainTipTv.setText(R.string.w_anti_result_content);
        String confirm_id = etId.getText().toString();
        tv_confirm_id.setText("身份证：" + confirm_id);
        tv_confirm_name.setText("姓名：" + etName.getText().toString());
        tv_confirm_type.setText("身份认证：" + (isOver18(confirm_id) ? "成年人" : "未成年人"));
    }

    /**
     * Clears both fields, which both the reinput button and the failure path rely on.
     */
    private void changeToInputId() {
        inputLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        idcard_title.setText(R.string.w_anti_input_title);
        mainTipTv.setText(R.string.w_anti_input_content);
        etId.setText("");
        etName.setText("");
    }

    /**
     * Characters 7 to 14 are parsed as yyyyMMdd, so an impossible date, such as a thirteenth
     * month, returns false. The substring cannot throw for 18 characters. The result is true from
     * the 18th birthday on, measured against LocalDate.now() in the default zone. plusYears moves
     * a February 29 birth to February 28 in a non-leap year.
     */
    public static boolean isOver18(String idCardNumber) {
        if (idCardNumber == null || idCardNumber.length() != 18) {
            return false;
        }

        // 出生日期：位于身份证号中第7~14位，格式为 YYYYMMDD
        LocalDate birthDate;
        try {
            String datePart = idCardNumber.substring(6, 14);
            birthDate = LocalDate.parse(datePart, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            // 解析失败，返回false

            return false;

        }

        // 计算日期：当前日期
        LocalDate currentDate = LocalDate.now();

        // 判断是否满18岁: 计算出生日期到当前日期是否大于等于18年
        return !currentDate.isBefore(birthDate.plusYears(18));
    }


}
