/*
 * What the terms-and-policy plug-in offers: the GDPR prompt, answered with agreed or not.
 */
package com.dalmevia.kds.core.protocols;

import android.app.Activity;

import com.dalmevia.kds.core.base.ICallback;

public interface ITermsAndPolicyProtocol {

    void showGdpr(Activity activity, ICallback<Boolean> callback);
}
