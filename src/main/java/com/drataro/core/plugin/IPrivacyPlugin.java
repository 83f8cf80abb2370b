/*
 * Privacy agreement contract. DefaultPrivacyPlugin reports acceptance at once, so only a real
 * implementation decides the value passed to the callback.
 */
package com.drataro.core.plugin;

import android.app.Activity;

import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.core.base.IBasePlugin;

public interface IPrivacyPlugin extends IBasePlugin {

    void showAgreement(Activity pActivity,StatusCallback pStatusCallback);

}
