/*
 * Single-method contract that starts a plugin with an activity and extra parameters and reports
 * success through StatusCallback.
 */
package com.drataro.commonsdk.zwcnpros;

import android.app.Activity;

import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;

import java.util.HashMap;

/**
 * 插件的初始化接口
 */
public interface IInit {

    void initialize(Activity activity, HashMap<String, Object> hashMap, final StatusCallback callback);

}
