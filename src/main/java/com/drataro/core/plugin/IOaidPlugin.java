/*
 * Contract for a plugin that gets the OAID for a Context and reports it as a String through a
 * StatusResultCallback.
 */
package com.drataro.core.plugin;

import android.content.Context;

import com.drataro.commonsdk.protocols.callbacks.StatusResultCallback;
import com.drataro.core.base.IBasePlugin;

public interface IOaidPlugin extends IBasePlugin {

    void getOaid(Context pContext, StatusResultCallback<String> pStatusResultCallback);
}
