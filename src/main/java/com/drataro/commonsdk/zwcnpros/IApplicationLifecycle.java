package com.drataro.commonsdk.zwcnpros;

import android.app.Application;
import android.content.Context;

/**
 * 插件回调其实也是为了方便扩展，如果不需要，可以留空方法体
 */
public interface IApplicationLifecycle {

    /**
     * 附加
     * @param base
     */
    void attachApplicationBaseContext(Context base);

    /**
     * 创建
     * @param application
     */
    void onApplicationCreate(Application application);

}
