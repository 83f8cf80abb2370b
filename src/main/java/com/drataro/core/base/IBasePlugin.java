/*
 * What every plugin that PluginManager holds answers to: init with the game's activity, the role
 * when the game enters, and the identity values that lookups use (myUniqueId is matched against
 * the login-type or pay-type code, myUniqueName keys the channel plugin). usable() tells whether
 * the plugin does real work; the Default* fallbacks answer false.
 */
package com.drataro.core.base;

import android.app.Activity;

import com.drataro.commonsdk.bean.WalleRoleInfo;

public interface IBasePlugin {

    void init(Activity pActivity);

    void enterGame(WalleRoleInfo pWalleRoleInfo);

    int myUniqueId();

    int myPriority();

    String myUniqueName();

    String myVersion();

    boolean usable();
}
