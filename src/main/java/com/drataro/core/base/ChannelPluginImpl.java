/*
 * Base of a channel plugin, one that takes over login, switch, logout, pay and exit. PluginManager
 * finds it only under the name "ChannelPlugin", which this class answers; a subclass supplies the
 * channel's own flows.
 */
package com.drataro.core.base;

import com.drataro.core.plugin.IChannelPlugin;

public abstract class ChannelPluginImpl extends BasePlugin implements IChannelPlugin {

    @Override
    public String myUniqueName() {
        return "ChannelPlugin";
    }
}
