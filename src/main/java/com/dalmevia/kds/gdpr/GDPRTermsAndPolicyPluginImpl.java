/*
 * Fulfils the terms-and-policy protocol by logging the call and passing the activity and callback
 * straight to the shared helper's showGdpr.
 */
package com.dalmevia.kds.gdpr;

import android.app.Activity;

import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.core.protocols.ITermsAndPolicyProtocol;
import com.dalmevia.kds.core.utils.PlainLogger;

public class GDPRTermsAndPolicyPluginImpl implements ITermsAndPolicyProtocol {
    @Override
    public void showGdpr(Activity cxt, ICallback<Boolean> cb) {
        PlainLogger.d("GDPRTermsAndPolicyPluginImpl.showGdpr(...) called");
        CPSGdprHelper.getInstance().showGdpr(cxt,cb);
    }
}
