/*
 * Hosts the login dialogs in an otherwise empty activity and lets other code close the whole flow.
 * onCreate records the newest instance in a static field, reads LOGIN_TYPE from the launching
 * intent, and either shows the matching dialog or starts a login. Dialogs register themselves
 * through setDialog, so closeCurrent and onDestroy can dismiss them. The static field is cleared
 * only while it still points at the instance being closed, so a newer instance stays reachable.
 * The back key is consumed, so the user leaves only through the dialogs' own controls.
 */
package com.dalmevia.kds.loginauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalmevia.kds.core.BiReportUtil;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.global.account.CpsAccount;
import com.dalmevia.kds.loginauth.ui.OtherLoginDialog;
import com.dalmevia.kds.loginauth.ui.PhoneLoginDialog;

/**
 * 带UI登录的容器
 */
public class LoginContainerActivity extends Activity {
    private static volatile LoginContainerActivity _instance;
    private static final String TAG = "LoginContainerActivity#";

    public static LoginContainerActivity getInstance() {
        return _instance;
    }

    private volatile Dialog mDialogView;
    public static final String LOGIN_TYPE = "loginType";

    /**
     * 供外部关闭整个登录的所用的Activity
     */
    public static void closeCurrent() {
        LoginContainerActivity instance = LoginContainerActivity.getInstance();
        if (instance == null) {
            return;
        }
        // Dismissing and finishing touch the UI, so they are posted to the main thread; the lambda
        // uses the captured instance rather than reading _instance again.
        instance.runOnUiThread(() -> {
            instance.dialogDismiss();
            if (!instance.isFinishing()
                    && !instance.isDestroyed()
            ) {
                instance.finish();
            }
            if (_instance == instance) {
                _instance = null;
            }
        });
    }

    public void setDialog(Dialog dialogView) {
        this.mDialogView = dialogView;
    }

    public void dialogDismiss() {
        // Any Throwable from dismiss is swallowed, so closeCurrent and onDestroy always go on to
        // finish and clear state.
        try {
            if (null != mDialogView) {
                mDialogView.dismiss();
            }
        } catch (Throwable throwable) {
            //do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before the intent checks, so even an instance that finishes at once can be
        // found through getInstance until onDestroy clears it.
        LoginContainerActivity._instance = this;

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        setupView(bundle);
    }

    private void setupView(Bundle bundle) {

        // getInt returns 0 when the key is absent; 0 matches no case, so nothing is shown.
        int mFunctionType = bundle.getInt(LOGIN_TYPE);
        LogUtil.d(TAG, "setupView(...) called with mFunctionType:" + mFunctionType);
        switch (mFunctionType) {
            case 2: {//显示登录方式框
                new OtherLoginDialog(this).show();
            }
            break;
            case 20: {//一键登录
                CpsAccount.getInstance().login(this,20);
            }
            break;
            case 101: {//手机号登录
                new PhoneLoginDialog(LoginContainerActivity.this,null).show();
                BiReportUtil.getInstance().reportCpsPassportEvent(CpsAccount.BI_PASSPORT_state_authclient,
                        CpsAccount.BI_SUB_EVENT_login,"phoneLogin",String.valueOf(101),"","","");
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        dialogDismiss();
        mDialogView = null;
        // If a newer container has already replaced _instance, this check keeps it from being
        // cleared.
        if (_instance == this) {
            _instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press instead of finishing the activity.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            //do nothing
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
