/*
 * Checks whether the app may post notifications and, if not, sends the user to TipsActivity or to
 * the system notification settings, reporting the outcome through onSettingListener. All state is
 * static: the listener, the last Activity passed to isNotificationEnabled, and a flag set by
 * openAppSettings. The settings page returns no result, so the host must call onRestart when its
 * activity comes back; onRestart consumes the flag and re-checks using the remembered Activity.
 */
package com.dalmevia.kds.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知栏开启判断,跳转通知栏设置,回调
 */
public class NotificationUtil {
    /**
     * Every entry point overwrites these fields, so only the most recent listener and Activity are
     * used; mActivity stays referenced until it is replaced.
     */
    private static onSettingListener mOnSettingListener; // 回调入口
    private static Activity mActivity;
    private static boolean isOpenAppSettings;
    private static String TAG = "WS#";

    public static void OpenNotificationSetting(Activity activity, onSettingListener listener) {
        // The listener is stored before branching so that a later onRestart can report to it;
        // showSettingDialog also passes it to TipsActivity.
        mOnSettingListener = listener;
        // 是否已经打开通知栏
        if (!isNotificationEnabled(activity)) {
            showSettingDialog(activity, listener);
        } else {
            if (mOnSettingListener != null) {
                mOnSettingListener.onOpen(); // 之前已经勾选了“接收通知提醒”
            }
        }
    }

    /**
     * 判断是否已经打开通知
     */
    public static boolean isNotificationEnabled(Activity activity) {
        mActivity = activity;
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }


    /**
     * activity → 跳转手机打开本软件的系统设置(通知管理)页面
     * onActivityResult → 没有回调，并且打开系统设置页面没有requestCode
     * onRestart→ 通过Activity的状态切换能否获得通知开关状态的变化
     */
    public static void openAppSettings(Context context, onSettingListener listener) {
        mOnSettingListener = listener;
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(localIntent);
        // This is set only after startActivity returns, so if the launch throws, the flag stays
        // false and onRestart does nothing.
        isOpenAppSettings = true;
    }


    /**
     * 弹窗教导,再次跳转手机系统通知栏设置
     */
    public static void showSettingDialog(Activity activity, onSettingListener listener) {
        if (!isNotificationEnabled(activity)) {
            activity.startActivity(new Intent().setClass(activity, TipsActivity.class));
            TipsActivity.setListener(listener);
        }
    }


    /**
     * 在onRestart()中再次判断是否已经开启/关闭通知权限
     */
    public static void onRestart() {
        // Clearing the flag first means each openAppSettings call produces at most one onOpen or
        // onClose.
        if (isOpenAppSettings) {
            isOpenAppSettings = false;
            Log.d(TAG, "onRestart: 从应用设置界面切回");
            if (mActivity == null) {
                return;
            }
            if (isNotificationEnabled(mActivity)) {
                mOnSettingListener.onOpen(); // 从应用设置界面切回,认为启用通知栏
            } else {
                mOnSettingListener.onClose();
            }
        }
    }


    /**
     * 提供回调
     */
    public interface onSettingListener {
        // 已经打开通知栏
        void onOpen();

        // 未打开通知栏
        void onClose();
    }
}
