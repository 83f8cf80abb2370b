/*
 * Registers the QQLoginPlugin singleton with the account PluginManager when the provider's
 * register hook runs.
 */
package com.drataro.plugin.qq;

import com.drataro.commonsdk.utils.Logger;
import com.drataro.core.base.BasePluginProvider;
import com.drataro.core.utils.PluginManager;

public class QQLoginPluginProvider extends BasePluginProvider {
    @Override
    protected void register() {
        Logger.i("registered plugin QQLoginPluginProvider");
        PluginManager.getInstance().registerPlugin(QQLoginPlugin.getInstance());
    }
}
