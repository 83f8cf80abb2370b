/*
 * Keeps a stack of live activities, registered with add and dropped with remove, so code can close
 * one activity by its class or close every tracked one; callers have to pair add and remove with
 * each activity's lifecycle, or finished activities stay referenced here.
 */
package com.drataro.core.utils;

import android.app.Activity;

import com.drataro.commonsdk.utils.Logger;

import java.util.Iterator;
import java.util.Stack;

/**
 * 活动Activity管理器
 */
public class ActivityManager {

    private static ActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public void add(Activity activity) {
        // Skips an activity that is already in the stack, so a repeated add still leaves one
        // entry.
        if (!activityStack.contains(activity)) {
            activityStack.push(activity);
        }
    }

    /**
     * 从栈中移除Activity
     */
    public void remove(Activity activity) {
        activityStack.remove(activity);
    }

    public void finish(Class<?> cls) {
        if (cls == null) {
            return;
        }
        Logger.e("开始关闭 " + cls.getName());
        Activity activity = null;
        // Iteration runs from the bottom of the stack, so the oldest added match wins, and only
        // the exact class matches, not subclasses.
        for (Activity act : activityStack) {
            if (act != null && act.getClass().equals(cls)) {
                activity = act;
                break;
            }
        }
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public void finishAll() {
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clears every entry, including activities that were already finishing and so were not
        // finished again.
        activityStack.clear();
    }

}
