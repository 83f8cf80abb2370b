/*
 * Shows GDPR consent through a lazily created shared instance. showGdpr uses the activity held by
 * ActivityUtil when the caller passes none, then hands the work to TermsAndPolicyPluginBridge.
 * showPrivacy shows nothing and reports true straight away.
 */
package com.dalmevia.kds.global.gdpr;

import android.app.Activity;

import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.bridges.TermsAndPolicyPluginBridge;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.LogUtil;

public class CPSGdpr {

    private static final String TAG = "CPSGdpr#";

    private static volatile CPSGdpr _Instance;

    public static CPSGdpr getInstance() {
        if (_Instance == null) {
            _Instance = new CPSGdpr();
        }
        return _Instance;
    }


    public void showGdpr(Activity activity, ICallback<Boolean> callback) {
        LogUtil.d(TAG, "showGdpr(...) called");
        if(activity==null){
            activity = ActivityUtil.getInstance().getAct();
        }
        TermsAndPolicyPluginBridge.getInstance().showGdpr(activity,callback);
    }

    public void showPrivacy(Activity activity, ICallback<Boolean> callback) {
        LogUtil.w(TAG, "showPrivacy(...) called , do nothing for now");
        // The callback must be non-null; it receives true at once, on the calling thread.
        callback.callback(true);
    }
}
