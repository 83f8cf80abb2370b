/*
 * Process-wide holders of the Walle layer: the Application, set first thing by
 * WalleSDKApplication, and the channel plugins packaged with the game. This build packages one,
 * WallePlugin; WalleBIManager sets up BI only when the list is not empty.
 */
package com.drataro.commonsdk;

import android.app.Application;

import com.drataro.commonsdk.base.WalleChannelPlugin;

import java.util.Collections;
import java.util.List;

public class WalleApp {

    public static volatile Application application;

    public static final List<WalleChannelPlugin> WallePluginList = Collections.singletonList(new WallePlugin());
}
