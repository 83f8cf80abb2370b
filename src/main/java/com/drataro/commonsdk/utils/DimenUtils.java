/*
 * Reads the context's display metrics, so results follow the current configuration such as
 * orientation.
 */
package com.drataro.commonsdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 尺寸工具类：dp 转 px，屏幕宽高（像素）
 */
public class DimenUtils {

    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
