/*
 * Resolves the sub-channel name once and caches it for later calls. It tries the HumeSDK channel
 * when that class is present, then the manifest meta-data value "CHANNEL", and finally the channel
 * from the game config. It uses double-checked locking on ChannelPluginImpl.class.
 */
package com.drataro.core.utils;

import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.LogUtils;
import com.drataro.commonsdk.utils.MetaDataUtils;
import com.drataro.commonsdk.utils.ReflectionUtils;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.core.base.ChannelPluginImpl;

/**
 * 获取分包渠道名工具类
 */

public class RequestDataUtils {

    /**
     * The cached result; null or empty means nothing has been resolved yet.
     */
    private static String subChannel;

    public static String getSubChannel() {
        // Fast path without the lock once a non-empty value is cached.
        if (!TextUtils.isEmpty(subChannel)) {
            return subChannel;
        }
        // The lock is ChannelPluginImpl.class, so it is shared with any other code that
        // synchronizes on that class.
        synchronized (ChannelPluginImpl.class) {
            if (!TextUtils.isEmpty(subChannel)) {
                return subChannel;
            }
            String channelString = "";
            // 从分包读取渠道
            if (ReflectionUtils.classExists("com.bytedance.hume.readapk.HumeSDK")) {
                // Only reached when ReflectionUtils.classExists reports the HumeSDK class.
                channelString = HumeSDK.getChannel(AppUtils.getApp());
                LogUtils.d("getSubChannel///分包渠道===" + channelString);
                if (!TextUtils.isEmpty(channelString)) {
                    subChannel = channelString;
                    return channelString;
                }
            }

            // 读取渠道包参数渠道
            channelString = MetaDataUtils.getAppMetaDataString("CHANNEL");
            LogUtils.d("getSubChannel: CHANNEL===" + channelString);
            if (!TextUtils.isEmpty(channelString)) {
                subChannel = channelString;
                return channelString;
            }
            // 最后使用配置中的渠道
            subChannel = SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getChannel();
            // The config value is cached even when empty, but the emptiness check above treats
            // that as unresolved, so the whole lookup chain runs again on the next call.
            channelString = subChannel;
            return channelString;
        }
    }
}
