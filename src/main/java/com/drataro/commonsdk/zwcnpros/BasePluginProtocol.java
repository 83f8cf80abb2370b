/*
 * Leaves both lifecycle callbacks abstract, so each concrete plugin must implement them together
 * with whatever IInit requires.
 */
package com.drataro.commonsdk.zwcnpros;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 插件协议的基类：初始化与应用、Activity 创建时的回调
 */
public abstract class BasePluginProtocol implements IInit {

    public abstract void onApplicationCreate(Application application);

    public abstract void onActivityCreate(Activity activity, Bundle savedInstanceState);

}
