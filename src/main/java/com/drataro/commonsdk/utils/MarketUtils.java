/*
 * Starts an activity from the given intent and turns any exception, such as no matching activity,
 * into a logged message and a false result.
 */
package com.drataro.commonsdk.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 应用跳转工具类
 */
public class MarketUtils {

    /**
     * 启动 intent 指向的界面，无法启动时返回 false
     */
    public static boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.e("MarketUtils", "startActivity failed: " + e);
            return false;
        }
    }
}
