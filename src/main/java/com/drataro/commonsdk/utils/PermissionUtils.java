/*
 * Checks whether one permission is granted to the application from AppUtils.getApp(), treating a
 * null name as not granted.
 */
package com.drataro.commonsdk.utils;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /**
     * 检测是否获得权限
     */
    public static boolean checkSelfPermission(String permissionName) {
        if (permissionName == null) {
            return false;
        }
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(AppUtils.getApp(), permissionName);
    }
}
