/*
 * Contract for an ad module on top of IBasePlugin: showing an ad with a status callback, a
 * readiness check and a UMP reset.
 */
package com.drataro.core.plugin;

import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.core.base.IBasePlugin;

public interface IAdPlugin extends IBasePlugin {

    void showAd(StatusCallback pStatusCallback);

    boolean isReady();

    void resetUMP();

}
