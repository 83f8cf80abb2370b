/*
 * Starts the UI login flow and passes its result back. Each login method stores the caller's
 * listener in one shared field, then launches LoginContainerActivity with a LOGIN_TYPE extra: 2
 * for the login-method chooser, 101 for phone number plus SMS code. When the flow finishes,
 * onLoginInCallBack forwards the result to whichever listener was stored last, so a second login
 * call before the first completes replaces the earlier listener. The JVM creates the singleton
 * when the holder class first loads.
 */
package com.dalmevia.kds.loginauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmevia.kds.core.social.FFSocialAuthListener;
import com.dalmevia.kds.core.social.FFSocialUser;
import com.dalmevia.kds.core.utils.LogUtil;

public class CPSLoginAuthHelper {
    private static final String TAG = "CPSLoginAuthHelper#";

    public static CPSLoginAuthHelper getInstance() {
        return CPSLoginAuthHelperHolder._INSTANCE;
    }

    private CPSLoginAuthHelper() {
    }

    private volatile FFSocialAuthListener mFFSocialAuthListener;

    /**
     * 带UI的登录
     */
    public void loginWithUI(Activity activity, FFSocialAuthListener FFSocialAuthListener) {
        LogUtil.d(TAG, "loginWithUI(...) called from:" + activity.getComponentName());
        this.mFFSocialAuthListener = FFSocialAuthListener;
        Intent intent = new Intent(activity, LoginContainerActivity.class);
        Bundle bundle = new Bundle();
        // Type 2 makes LoginContainerActivity.setupView show OtherLoginDialog.
        bundle.putInt(LoginContainerActivity.LOGIN_TYPE, 2);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 手机号码加短信验证码的登录
     */
    public void loginWithPhoneNumberAndSmsCode(Activity activity, FFSocialAuthListener FFSocialAuthListener) {
        LogUtil.d(TAG, "loginWithPhoneNumberAndSmsCode(...) called from:" + activity.getComponentName());
        this.mFFSocialAuthListener = FFSocialAuthListener;
        Intent intent = new Intent(activity, LoginContainerActivity.class);
        Bundle bundle = new Bundle();
        // Type 101 makes setupView open PhoneLoginDialog directly and send a phoneLogin report.
        bundle.putInt(LoginContainerActivity.LOGIN_TYPE, 101);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public void logout(Activity activity) {

    }

    /**
     * A login method must have stored a listener before this is called; otherwise the field is
     * null and this call throws.
     */
    public void onLoginInCallBack(int resultCode, String resultMsg, FFSocialUser FFSocialUser) {
        mFFSocialAuthListener.onAuthFinish(resultCode, resultMsg, FFSocialUser);
    }

    private static final class CPSLoginAuthHelperHolder {
        static final CPSLoginAuthHelper _INSTANCE = new CPSLoginAuthHelper();
    }
}
