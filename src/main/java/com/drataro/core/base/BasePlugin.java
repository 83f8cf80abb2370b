/*
 * Base of the plugins: a plugin supplies init and its name, and takes these answers for the rest
 * unless it overrides them: no action on enterGame, id and priority 0, an empty version, and
 * usable, since a packaged plugin is one that works.
 */
package com.drataro.core.base;

import com.drataro.commonsdk.bean.WalleRoleInfo;

public abstract class BasePlugin implements IBasePlugin {

    @Override
    public void enterGame(WalleRoleInfo pWalleRoleInfo) {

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
    public String myVersion() {
        return "";
    }

    @Override
    public boolean usable() {
        return true;
    }
}
