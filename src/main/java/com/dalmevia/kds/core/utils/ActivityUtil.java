/*
 * Holds one process-wide instance that stores the current Activity, a debug flag and a ViewGroup
 * for other code to fetch; Initialize must run first because it also sets up
 * SharePreferenceHelper, which AppUtil's stored flags use.
 */
package com.dalmevia.kds.core.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.drataro.commonsdk.utils.sp.SharePreferenceHelper;

public class ActivityUtil {
    private static volatile ActivityUtil _INSTANCE;

    /**
     * Double-checked locking on the volatile field creates at most one instance, even when first
     * called from several threads.
     */
    public static ActivityUtil getInstance() {
        if (_INSTANCE == null) {
            synchronized (ActivityUtil.class) {
                if (_INSTANCE == null) {
                    _INSTANCE = new ActivityUtil();
                }
            }
        }
        return _INSTANCE;
    }

    private volatile Activity act;
    private volatile boolean isDebug;

    public void Initialize(Activity act, boolean isDebug) {
        this.act = act;
        this.isDebug = isDebug;
        SharePreferenceHelper.init(act);
    }

    public boolean isDebug() {
        return isDebug;
    }

    public Activity getAct() {
        return act;
    }

    public void setAct(Activity act) {
        this.act = act;
    }

    private ViewGroup _group;

    public void initGroupView(ViewGroup group) {
        _group = group;
    }

    public ViewGroup get_group() {
        return _group;
    }
}
