package com.drataro.commonsdk.zwcnpros;

import android.app.Activity;

import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.models.AuthorizedAccountInfo;

import java.util.HashMap;

/**
 * 账号插件接口
 */

public abstract class AccountPluginProtocol extends BasePluginProtocol {

    /**
     * 登录
     * @param activity      任意的activity对象就行， SDK 用于Context调用
     * @param hashMap       拓展参数
     * @param callback      登录成功或失败的回调
     */
    public abstract void loginAccount(Activity activity, HashMap<String, Object> hashMap, final ResultCallback<AuthorizedAccountInfo> callback);

    /**
     * 获取本地缓存的有效账号信息
     * @param activity      任意的activity对象就行， SDK 用于Context调用
     * @param hashMap       拓展参数
     * @param isPullingUp   是否正在唤起登录界面
     * @param callback      成功或失败的回调
     */
    public abstract void retrieveCachedValidAccountInfo(Activity activity, HashMap<String, Object> hashMap, boolean isPullingUp, final ResultCallback<AuthorizedAccountInfo> callback);

    /**
     * 切换账号
     * @param activity      任意的activity对象就行， SDK 用于Context调用
     * @param hashMap       拓展参数
     * @param callback      成功或失败的回调
     */
    public abstract void switchAccount(Activity activity, HashMap<String, Object> hashMap, final ResultCallback<AuthorizedAccountInfo> callback);

    /**
     * 登出当前账户
     * @param activity      任意的activity对象就行， SDK 用于Context调用
     * @param hashMap       拓展参数
     * @param callback      成功或失败的回调
     */
    public abstract void logoutAccount(Activity activity, HashMap<String, Object> hashMap, final ResultCallback<AuthorizedAccountInfo> callback);

    /**
     * 绑定账号
     * @param activity      任意的activity对象就行， SDK 用于Context调用
     * @param hashMap       拓展参数
     * @param callback      成功或失败的回调
     */
    public abstract void bindAccount(Activity activity, HashMap<String, Object> hashMap, final ResultCallback<AuthorizedAccountInfo> callback);

    /**
     * 解绑定账号
     * @param activity      任意的activity对象就行， SDK 用于Context调用
     * @param hashMap       拓展参数
     * @param callback      成功或失败的回调
     */
    public abstract void unbindAccount(Activity activity, HashMap<String, Object> hashMap, final ResultCallback<AuthorizedAccountInfo> callback);

}
