/*
 * Fallback privacy plugin that, unlike the other defaults, treats the agreement as accepted.
 * showAgreement reports true to the callback at once without showing anything, and init does
 * nothing, not even logging.
 */
package com.drataro.core.plugin;

import android.app.Activity;

import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.core.base.BasePlugin;

public class DefaultPrivacyPlugin extends BasePlugin implements IPrivacyPlugin {
    @Override
    public void showAgreement(Activity pActivity, StatusCallback pStatusCallback) {
        // The callback runs synchronously on the caller's thread, and a null pStatusCallback
        // throws NullPointerException here.
        pStatusCallback.onFinished(true);
    }

    @Override
    public void init(Activity pActivity) {

    }

    @Override
    public int myUniqueId() {
        return 0;
    }

    @Override
    public int myPriority() {
        return 0;
    }

    @Override
    public String myUniqueName() {
        return "";
    }

    @Override
    public String myVersion() {
        return "";
    }

    @Override
    public boolean usable() {
        return false;
    }
}
