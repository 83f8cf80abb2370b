/*
 * Static helpers that tie a downloaded update package to a version code. Each version gets a
 * preference entry for its download task id, a preference counter for failed install attempts, and
 * a file in the app's external files directory whose name is built from the package name and the
 * version. clearAndResetDownloadHistoryData removes the download task, the file and the task id
 * for one version. clearHistoryDownloadedApkFiles applies that cleanup to every leftover file
 * whose version is not newer than the running app. Most helpers catch Throwable and log it rather
 * than throw; a toast helper and a two-second click throttle are included.
 */
package com.drataro.core.download;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.drataro.commonsdk.common.CommonSharedPreferences;
import com.dalmevia.kds.core.utils.PlainLogger;

import java.io.File;

/**
 * 下载文件相关的工具类
 */
public class DownloadUtils {

    private static final String tag = "DownloadUtils# ";

    private static final String APK_FILE_EXTENSION = ".apk";

    /**
     * Reads the running app's versionCode from its own package info. Any failure yields 0, which
     * makes clearHistoryDownloadedApkFiles treat only files with version 0 or lower as old.
     */
    public static int getGameVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable ignore) {
        }
        return 0;
    }

    /**
     * Every per-version preference key derives from this one: the task id entry for version 12 is
     * "wallesdk_download_key_v_12", and its failed-install counter is that key plus "_if_count".
     */
    public static String getDownloadTaskIdSpKey(Context context, long versionCode) {
        return "wallesdk_download_key_v_" + versionCode;
    }

    /**
     * Long.MIN_VALUE is the "nothing recorded" default. saveDownloadTaskIdSpValue refuses negative
     * values, so any stored id is at least 0, which is exactly what
     * clearAndResetDownloadHistoryData tests for.
     */
    public static long getDownloadTaskIdSpValue(Context context, long versionCode) {
        return CommonSharedPreferences.getLong(context, getDownloadTaskIdSpKey(context, versionCode), Long.MIN_VALUE);
    }

    public static void saveDownloadTaskIdSpValue(Context context, long versionCode, long value) {
        if (value >= 0) {
            CommonSharedPreferences.save(context, getDownloadTaskIdSpKey(context, versionCode), value);
        }
    }

    /**
     * Removes only the task id entry; the "_if_count" counter for the same version stays in place.
     */
    public static void deleteDownloadTaskIdSpValue(Context context, long versionCode) {
        CommonSharedPreferences.removeIt(context, getDownloadTaskIdSpKey(context, versionCode));
    }

    public static int getInstallFailedCount(Context context, long versionCode) {
        return CommonSharedPreferences.getInt(context, getDownloadTaskIdSpKey(context, versionCode) + "_if_count", 0);
    }

    /**
     * Negative counts are ignored; InstallApkManager stores the previous count plus one each time
     * it finds the install permission missing.
     */
    public static void saveInstallFailedCount(Context context, long versionCode, int count) {
        if (count >= 0) {
            CommonSharedPreferences.save(context, getDownloadTaskIdSpKey(context, versionCode) + "_if_count", count);
        }
    }

    /**
     * clearHistoryDownloadedApkFiles uses this shared prefix to recognise this app's downloads
     * among the other files in the directory.
     */
    public static String getDownloadApkNameCommonPrefix(Context context) {
        return context.getPackageName() + "_pkg" + "_";
    }

    /**
     * For package p and version 12 this gives "p_pkg_12.apk"; clearHistoryDownloadedApkFiles
     * strips the prefix and extension to get back 12.
     */
    public static String getDownloadApkName(Context context, long versionCode) {
        return getDownloadApkNameCommonPrefix(context) + versionCode + APK_FILE_EXTENSION;
    }

    /**
     * Returns null when getExternalFilesDir gives null (storage unavailable) or the lookup throws,
     * so callers must cope with a null path.
     */
    public static String getDownloadApkPath(Context context, long versionCode) {
        String downloadApkPath = null;
        try {
            File baseDirectory = context.getExternalFilesDir(null);
            if (baseDirectory != null) {
                downloadApkPath = baseDirectory.getAbsolutePath() + '/' + getDownloadApkName(context, versionCode);
                PlainLogger.d("downloadApkPath: " + downloadApkPath);
            }
        } catch (Throwable throwable) {
            PlainLogger.e(tag + "getDownloadApkPath#" + "throwable: " + throwable);
        }
        return downloadApkPath;
    }

    /**
     * Does nothing when there is no path or no such file; a delete that returns false is not
     * logged.
     */
    public static void tryToDeleteTheDownloadedApkFile(Context context, long versionCode) {
        try {
            String downloadedApkPath = getDownloadApkPath(context, versionCode);
            if (!TextUtils.isEmpty(downloadedApkPath)) {
                File file = new File(downloadedApkPath);
                if (file.exists() && file.delete()) {
                    PlainLogger.d(tag + "delete the old apk" + "(versionCode:" + versionCode + ") file successfully");
                }
            }
        } catch (Throwable throwable) {
            PlainLogger.e(tag + "tryToDeleteTheDownloadedApkFile#" + "throwable: " + throwable);
        }
    }

    /**
     * Cancels the download task only when a real id (>= 0) was stored, then deletes the file, then
     * drops the id. A throw at any step skips the remaining steps and is only logged.
     */
    public static void clearAndResetDownloadHistoryData(Activity activityContext, long downloadedApkVersionCode) {
        try {
            long downloadTaskId = getDownloadTaskIdSpValue(activityContext, downloadedApkVersionCode);
            if (downloadTaskId >= 0) {
                DownloadApkManager.removeTheDownloadTask(activityContext, downloadTaskId);
            }
            tryToDeleteTheDownloadedApkFile(activityContext, downloadedApkVersionCode);
            deleteDownloadTaskIdSpValue(activityContext, downloadedApkVersionCode);
        } catch (Throwable throwable) {
            PlainLogger.e(tag + "clearAndResetDownloadHistoryData#" + "throwable: " + throwable);
        }
    }

    /**
     * Each early return covers one way the directory can be missing or empty; listFiles returns
     * null when the path cannot be listed as a directory.
     */
    public static void clearHistoryDownloadedApkFiles(Activity activityContext) {
        PlainLogger.d(tag + "clearHistoryDownloadedApkFiles(...) called");
        try {
            File externalFilesRootDir = activityContext.getExternalFilesDir(null);
            if (externalFilesRootDir == null) {
                return;
            }
            if (!externalFilesRootDir.isDirectory()) {
                return;
            }
            File[] subFiles = externalFilesRootDir.listFiles();
            if (subFiles == null) {
                return;
            }
            if (subFiles.length == 0) {
                return;
            }
            int currentVersionCode = getGameVersionCode(activityContext);
            String commonPrefix = getDownloadApkNameCommonPrefix(activityContext);
            for (File subFile : subFiles) {
                String subFileName = subFile.getName();
                // Only regular files with both this app's prefix and the .apk extension are
                // considered, so other files in the directory are left alone.
                if (subFile.isFile() && subFileName.endsWith(APK_FILE_EXTENSION) && subFileName.startsWith(commonPrefix)) {
                    PlainLogger.w(tag + "find the downloaded apk file: " + subFile.getAbsolutePath());
                    try {
                        // Stripping prefix and extension must leave a bare number: "p_pkg_12.apk"
                        // yields 12, while "p_pkg_12-old.apk" throws NumberFormatException. That
                        // exception is caught per file, so the loop goes on to the next file.
                        long downloadedApkVersionCode = Long.parseLong(subFileName.replace(commonPrefix, "").replace(APK_FILE_EXTENSION, ""));
                        // With the app at version 12, files for 11 and 12 are cleared, since 12 is
                        // already installed, while a file for 13 is kept as a pending update.
                        if (downloadedApkVersionCode <= currentVersionCode) {
                            // delete
                            clearAndResetDownloadHistoryData(activityContext, downloadedApkVersionCode);
                        } else {
                            PlainLogger.w(tag + ">>> keep the downloaded new apk file <<<");
                        }
                    } catch (Throwable exception) {
                        PlainLogger.e(tag + "parseError: " + exception);
                    }
                }
            }
        } catch (Throwable throwable) {
            PlainLogger.e(tag + "clearHistoryDownloadedApkFiles#" + "throwable: " + throwable);
        }
    }

    /**
     * Posting to the UI thread lets callers on background threads show a toast; a null activity or
     * a null or empty message is dropped, and errors are swallowed.
     */
    public static void showToastMessage(Activity activityContext, String message) {
        if (activityContext == null) {
            return;
        }
        if (message == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activityContext, message, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Throwable ignore) {

        }
    }

    /**
     * Time of the last accepted click; volatile so every thread reads the latest write.
     */
    private static volatile long lastClickingTimestamp = 0L;

    /**
     * The window counts from the last accepted click and a rejected click does not move it.
     * Starting at T, a click at T returns false, T+1500 returns true, and T+2100 returns false and
     * becomes the new start.
     */
    public static boolean isClickingTooFast() {
        long currentTimestamp = System.currentTimeMillis();
        if (currentTimestamp - lastClickingTimestamp > 2000) {
            lastClickingTimestamp = currentTimestamp;
            return false;
        }
        return true;
    }

}
