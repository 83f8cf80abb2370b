/*
 * Wraps PackageManager and ActivityManager lookups about installed apps: whether a package exists
 * and what it holds, how to launch it, whether Google Play and its services framework are present,
 * this app's version name, and the package at the top of the task stack. Lookup failures are
 * absorbed and returned as false or null instead of being thrown.
 */
package com.drataro.commonsdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackageUtils {
    // 判断是否安装了某个应用
    public static boolean isHasPackage(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; that
        // case, like any other exception, maps to false.
        if(context == null || packageName == null)
            return false;
        try {
            // The GET_GIDS flag only asks for extra data; the result is discarded, so only the
            // presence of the package matters here.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if(context == null || packageName == null)
            return null;
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get intent for {@code packageName}.
     *
     * @param context     The context.
     * @param packageName The name of the package.
     * @return The intent of package.
     */
    public static Intent getLaunchIntentForPackage(final Context context,
                                                    final String packageName) {
        // getLaunchIntentForPackage gives null when the package has no launcher activity; any
        // thrown exception also leaves null.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = null;
        try {
            intent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * Launch the application.
     *
     * @param context     The context.
     * @param packageName The name of the package.
     * @return {@code true}: success<br>{@code false}: fail
     */
    public static boolean openApp(final Context context,
                                  final String packageName) {
        Intent intent = getLaunchIntentForPackage(context,packageName);
        if (intent != null) {
            // Starting an activity from a non-Activity context such as an Application or Service
            // requires FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags already on the intent.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return MarketUtils.startActivity(context, intent);
        }
        return false;
    }

    public static boolean isGPAvailable(Context context)
    {
      // Both the Play Store package and the Google services framework package must be installed
      // for this to return true.
      if (!isHasPackage(context, "com.android.vending")) {
        return false;
      }

      PackageInfo info = getPackageInfo(context, "com.google.android.gsf");
      return info != null;
    }

    public static String getCurrentVersionName(final Context context) {
        // Reads this app's own package info; getPackageInfo gives null on failure, which would
        // make this line throw.
        PackageInfo packageInfo = getPackageInfo(context, context.getPackageName());
        return packageInfo.versionName;
    }

    /**
     * 获取栈顶应用包名
     */
    public static String getTopAppPkgNameBelow21(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == am) {
            return null;
        }
        List<ActivityManager.RunningTaskInfo> runTasks = null;
        try {
            // Asks for the single most recent task. A security refusal, or the listed errors,
            // leave runTasks null and lead to a null result.
            runTasks = am.getRunningTasks(1);
        } catch (SecurityException | NullPointerException | NoSuchFieldError e) {
            // 忽略异常
        }
        if(runTasks != null && runTasks.size() > 0) {
            ActivityManager.RunningTaskInfo info = runTasks.get(0);
            if(info != null) {
                ComponentName topActivity = info.topActivity;
                if (topActivity != null) {
                    return topActivity.getPackageName();
                }
            }
        }
        return null;
    }
}
