package com.drataro.commonsdk.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 防抖工具类（防止重复点击事件）
 * <p>通用版</p>
 * 解决场景：
 * <ul>
 *     <li>防止按钮被连续快速点击（如提交表单、跳转详情等）</li>
 * </ul>
 *
 * 使用方式：
 * {@code
 * // 方式1：直接使用默认间隔（500ms）
 * AntiShakeUtils.click(button, new View.OnClickListener() {
 *     @Override
 *     public void onClick(View v) {
 *         // 业务逻辑
 *     }
 * });
 *
 * // 方式2：指定防抖间隔（1000ms）
 * AntiShakeUtils.click(button, 1000, new View.OnClickListener() {
 *     @Override
 *     public void onClick(View v) {
 *         // 业务逻辑
 *     }
 * });
 *
 * // 方式3：与isFastDoubleClick结合使用
 * AntiShakeUtils.click(button, 1000, new View.OnClickListener() {
 *     @Override
 *     public void onClick(View v) {
 *         if (isFastDoubleClick(v,500)) {
 *             return;
 *         }
 *         // 业务逻辑
 *     }
 * });
 *
 * }
 * 注意事项:
 * <ul>
 *     <li>点击记录以视图ID为key，相同ID的视图共用同一条记录</li>
 *     <li>如有特殊需求，可调用clearClickRecord或clearAllClickRecords方法清除记录</li>
 * </ul>
 */
public class AntiShakeUtils {

    /** 防抖默认间隔时间：500毫秒 */
    private static final int DEFAULT_INTERVAL = 500;

    /** 线程安全的点击记录Map：key=viewId，value=最后点击时间（毫秒） */
    private static final ConcurrentHashMap<Integer, Long> sLastClickMap = new ConcurrentHashMap<>();

    /**
     * 通用防抖方法，使用默认间隔（500ms）
     * <p>注意：该方法会覆盖视图的OnClickListener</p>
     *
     * @param view 需要设置防抖的视图
     * @param singleClick 点击监听器
     */
    public static void click(View view, View.OnClickListener singleClick) {
        click(view, DEFAULT_INTERVAL, singleClick);
    }

    /**
     * 通用防抖方法，可自定义间隔时间
     * <p>注意：该方法会覆盖视图的OnClickListener</p>
     *
     * @param view 需要设置防抖的视图
     * @param minInterval 防抖间隔时间（毫秒）
     * @param singleClick 点击监听器
     */
    public static void click(View view,  int minInterval,  View.OnClickListener singleClick) {
        if (view == null || singleClick == null) {
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                int viewId = v.getId();
                long currentTime = SystemClock.elapsedRealtime();
                Long lastClickTime = sLastClickMap.get(viewId);

                if (lastClickTime != null && currentTime - lastClickTime <= minInterval) {
                   Logger.i( "");
                    return;
                } else {
                    Logger.i("执行点击事件--------------------");
                }

                // 更新最后点击时间
                sLastClickMap.put(viewId, currentTime);
                singleClick.onClick(v);
            }
        });
    }

    /**
     * 判断是否快速双击（基于视图ID）
     * <p>适用于已经有点击监听器的场景</p>
     *
     * @param view 需要判断的视图
     * @param minInterval 间隔时间（毫秒）
     * @return true表示快速双击，false表示正常点击
     */
    public static boolean isFastDoubleClick(View view, long minInterval) {
        int viewId = view.getId();
        long currentTime = SystemClock.elapsedRealtime();
        Long lastClickTime = sLastClickMap.get(viewId);

        if (lastClickTime != null && currentTime - lastClickTime <= minInterval) {
            return true;
        }

        sLastClickMap.put(viewId, currentTime);
        return false;
    }

    /**
     * 检查视图是否处于冷却时间内（即是否可以点击）
     *
     * @param view 需要检查的视图
     * @return true表示在冷却时间内，false表示可以点击
     */
    public static boolean isInCooling(View view) {
        if (view == null) {
            return false;
        }

        int viewId = view.getId();
        Long lastClickTime = sLastClickMap.get(viewId);

        if (lastClickTime == null) {
            return false;
        }

        long currentTime = SystemClock.elapsedRealtime();
        return currentTime - lastClickTime <= DEFAULT_INTERVAL;
    }

    /**
     * 清除视图的点击记录
     * <p>在视图销毁或需要重置防抖状态时调用</p>
     *
     * @param view 需要清除记录的视图
     */
    public static void clearClickRecord(View view) {
        if (view != null) {
            sLastClickMap.remove(view.getId());
        }
    }

    /**
     * 清除所有点击记录
     * <p>在应用退出或需要重置所有防抖状态时调用</p>
     */
    public static void clearAllClickRecords() {
        sLastClickMap.clear();
    }
}
