/*
 * Drives the install of a downloaded update package through the system installer. installingTheApk
 * is the entry point: non-forced updates first ask the user, then
 * requestThePermissionBeforeInstalling checks the unknown-sources permission. With the permission
 * it shows a final confirm dialog; without it, it sends the user to system settings and starts a
 * timer that polls until the grant appears. Every path ends in requestTheSystemToInstallTheApk,
 * which checks permission, file and signer before launching the installer, and on any failure
 * clears the download and opens the URL in the system browser. Dialog references, the timer and a
 * granted flag are static state shared by all calls.
 */
package com.drataro.core.download;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.drataro.commonsdk.common.widget.dialog.ChoicesDialog;
import com.dalmevia.kds.core.utils.PlainLogger;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class InstallApkManager {

    private static final String tag = "InstallApkManager# ";

    private static void showToastTipMessage(Activity activityContext, String message) {
        if (activityContext != null) {
            DownloadUtils.showToastMessage(activityContext, message);
        }
    }

    // 取消所有弹出来的对话框
    private static volatile ChoicesDialog singleChoiceDialog = null;
    /**
     * Every show method calls cancelAllDialogs before assigning a new dialog to one of these
     * fields, so at most one tracked dialog is on screen.
     */
    private static volatile ChoicesDialog fallbackChoicesDialog = null;

    /**
     * Cancels whichever tracked dialog is visible and clears both references. If cancel throws,
     * the references stay set and the error is swallowed.
     */
    private static void cancelAllDialogs() {
        try {
            if (singleChoiceDialog != null && singleChoiceDialog.isShowing()) {
                singleChoiceDialog.cancel();
            }
            if (fallbackChoicesDialog != null && fallbackChoicesDialog.isShowing()) {
                fallbackChoicesDialog.cancel();
            }
            singleChoiceDialog = null;
            fallbackChoicesDialog = null;
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Final prompt, shown once the permission is held; it cannot be dismissed, and its only button
     * leads to requestTheSystemToInstallTheApk. If building or showing it fails, only an event is
     * reported and no install is attempted.
     */
    private static void showInstallConfirmDialogUI(final Activity activityContext, final UpdateInfo updateInfo) {
        UpdateApkManager.onUpdateEventReported("show-install-confirm-dialog-ui");
        cancelAllDialogs(); // 先取消所有弹框
        try {
            singleChoiceDialog = new ChoicesDialog(activityContext, "", "新版本已就绪可安装,请点击立即安装（若无法安装可尝试重启游戏后再次授权安装）", "立即安装", false, new ChoicesDialog.ButtonClickedListener() {
                @Override
                public void onClicked() {
                    UpdateApkManager.onUpdateEventReported("install-confirm-dialog-ui-on-clicked");
                    requestTheSystemToInstallTheApk(activityContext, updateInfo);
                }
            });
            singleChoiceDialog.setCanceledOnTouchOutside(false);
            singleChoiceDialog.setCancelable(false);
            singleChoiceDialog.show();
        } catch (Throwable throwable) {
            UpdateApkManager.onUpdateEventReported("install-confirm-dialog-ui-failed#" + throwable);
        }
    }

    /**
     * Touch and back dismissal are off, so the listener's button is the only way out of this
     * dialog.
     */
    private static void showGoToSystemSettingsToGrantUI(Activity activityContext, UpdateInfo updateInfo, ChoicesDialog.ButtonClickedListener listener) {
        UpdateApkManager.onUpdateEventReported("show-go-to-system-settings-to-grant-ui");
        cancelAllDialogs(); // 先取消所有弹框
        try {
            singleChoiceDialog = new ChoicesDialog(activityContext, "温馨提示:", "请前往系统设置中允许应用内安装权限, 然后回到游戏内则可安装新版本!", "立即前往", false, listener);
            singleChoiceDialog.setCanceledOnTouchOutside(false);
            singleChoiceDialog.setCancelable(false);
            singleChoiceDialog.show();
        } catch (Throwable throwable) {
            // 异常捕获处理
            requestTheSystemToInstallTheApk(activityContext, updateInfo); // 转为直接让系统安装器来处理安装请求
        }
    }

    /**
     * Used from the second missing-permission attempt onward. It offers fallbackListener alongside
     * the settings listener and, like the single dialog, cannot be dismissed.
     */
    private static void showGoToSystemSettingsToGrantUIWithFallback(
            Activity activityContext,
            UpdateInfo updateInfo,
            ChoicesDialog.ButtonClickedListener fallbackListener,
            ChoicesDialog.ButtonClickedListener listener) {

        UpdateApkManager.onUpdateEventReported("show-go-to-system-settings-to-grant-ui-with-fallback");
        cancelAllDialogs(); // 先取消所有弹框
        try {
            fallbackChoicesDialog = new ChoicesDialog(activityContext, "温馨提示:", "请前往系统设置中允许应用内安装权限, 然后回到游戏内则可安装新版本!", "其他下载安装", "直接授权安装", false, false, fallbackListener, listener);
            fallbackChoicesDialog.setCanceledOnTouchOutside(false);
            fallbackChoicesDialog.setCancelable(false);
            fallbackChoicesDialog.show();
        } catch (Throwable throwable) {
            // 异常捕获处理
            requestTheSystemToInstallTheApk(activityContext, updateInfo); // 转为直接让系统安装器来处理安装请求
        }
    }

    /**
     * updateInfo must be non-null. For a non-forced update one listener reports finish code 2 and
     * ends the flow, the other continues to the permission check; forced updates go straight to
     * that check.
     */
    public static void installingTheApk(final Activity activityContext, final UpdateInfo updateInfo) {
        PlainLogger.d(tag + "installing the apk");
        UpdateApkManager.onUpdateEventReported("installing-the-apk");
        if (!updateInfo.isUpdateForce()) {
            // 非强制更新需要询问用户才继续
            try {
                ChoicesDialog choicesDialog;
                choicesDialog = new ChoicesDialog(activityContext, "", "新版本已下载完成, 是否立即安装?", "取消", "确定", true, true, new ChoicesDialog.ButtonClickedListener() {
                    @Override
                    public void onClicked() {
                        UpdateApkManager.onUpdateFinished(2, "user-cancelled-installing-the-apk");
                    }
                }, new ChoicesDialog.ButtonClickedListener() {
                    @Override
                    public void onClicked() {
                        UpdateApkManager.onUpdateEventReported("user-agreed-installing-the-apk");
                        requestThePermissionBeforeInstalling(activityContext, updateInfo);
                    }
                });
                // Unlike the later dialogs, this one may be dismissed with back or an outside
                // touch.
                choicesDialog.setCanceledOnTouchOutside(true);
                choicesDialog.setCancelable(true);
                choicesDialog.show();
            } catch (Throwable throwable) {
                // 异常捕获处理
                requestTheSystemToInstallTheApk(activityContext, updateInfo); // 转为直接让系统安装器来处理安装请求
            }
        } else {
            // 强制更新不询问用户直接继续
            requestThePermissionBeforeInstalling(activityContext, updateInfo);
        }
    }

    private static void requestThePermissionBeforeInstalling(Activity activityContext, UpdateInfo updateInfo) {
        PlainLogger.d(tag + "request the install permission before installing the downloaded apk");
        // canRequestPackageInstalls reflects the per-app unknown-sources grant; its answer chooses
        // between the confirm dialog and the settings prompt.
        if (activityContext.getPackageManager().canRequestPackageInstalls()) {
            // 如果已具有安装未知来源权限，弹框确认后使用系统apk安装器安装
            PlainLogger.d(tag + "the app already has the permission for installing the APK, just install it");
            showInstallConfirmDialogUI(activityContext, updateInfo);
        } else {
            ChoicesDialog.ButtonClickedListener listener = new ChoicesDialog.ButtonClickedListener() {
                @Override
                public void onClicked() {
                    // The monitor starts before the settings screen opens, so polling is already
                    // running when the user returns.
                    startMonitorPermissionGrantedTimer(activityContext, updateInfo);
                    showToastTipMessage(activityContext, "允许安装权限后,回到游戏内则可安装新版本");
                    goToSystemSettingsToGrantTheInstallPermission(activityContext, updateInfo);
                }
            };
            ChoicesDialog.ButtonClickedListener fallbackListener = new ChoicesDialog.ButtonClickedListener() {
                @Override
                public void onClicked() {
                    // If the permission is still missing, requestTheSystemToInstallTheApk throws
                    // its permission error and ends in the browser download fallback.
                    requestTheSystemToInstallTheApk(activityContext, updateInfo);
                }
            };
            // 弹反馈让用户去开启
            PlainLogger.w(tag + "the app has NOT the permission of installing the APK, ask the install permission");
            long versionCode = updateInfo.getVersionCode();
            // The counter goes up on every call that finds the permission missing, before any
            // dialog shows. The first call reads 0, stores 1 and shows the single-button dialog;
            // the second reads 1, stores 2 and shows the dialog with the fallback option.
            int currentFailedCount = DownloadUtils.getInstallFailedCount(activityContext, versionCode);
            PlainLogger.w(tag + "currentFailedCount => " + currentFailedCount);
            DownloadUtils.saveInstallFailedCount(activityContext, versionCode, currentFailedCount + 1);
            if (currentFailedCount == 0) {
                showGoToSystemSettingsToGrantUI(activityContext, updateInfo, listener);
            } else {
                showGoToSystemSettingsToGrantUIWithFallback(activityContext, updateInfo, fallbackListener, listener);
            }
        }
    }

    /**
     * Shared timer state. The working flag stops a second monitor from starting while one runs.
     * The granted flag makes every later handler message return early, and the shown code only
     * ever sets it to true.
     */
    private static volatile Timer monitorPermissionGrantedTimer = null;
    private static volatile boolean monitorPermissionGrantedTimerIsWorking = false;
    private static volatile boolean hasAlreadyGotTheGrantedPermission = false;

    /**
     * Stops the polling thread and clears the working flag, so a later
     * startMonitorPermissionGrantedTimer call can create a fresh timer.
     */
    private static void cancelMonitorPermissionGrantedTimer() {
        try {
            if (monitorPermissionGrantedTimer != null) {
                monitorPermissionGrantedTimer.cancel();
            }
        } catch (Throwable throwable) {
            // ignore
        }
        monitorPermissionGrantedTimer = null; // GC
        monitorPermissionGrantedTimerIsWorking = false;
    }

    /**
     * The Timer runs on its own thread, so each tick only posts a message to a main-looper
     * Handler; the permission check and the confirm dialog then run on the UI thread. Ticks start
     * after 100 ms and repeat every 500 ms until the grant is seen, so 10 s spent in settings
     * produces about 20 checks.
     */
    private static void startMonitorPermissionGrantedTimer(final Activity activityContext, final UpdateInfo updateInfo) {
        UpdateApkManager.onUpdateEventReported("start-monitor-permission-granted-timer");
        if (monitorPermissionGrantedTimerIsWorking) {
            return;
        }
        monitorPermissionGrantedTimerIsWorking = true;

        final Handler monitorPermissionGrantedHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages queued before the timer was cancelled land here, and this check keeps
                // the confirm dialog from showing more than once.
                if (hasAlreadyGotTheGrantedPermission) {
                    return;
                }
                if (activityContext.isFinishing() || activityContext.isDestroyed()) {
                    cancelMonitorPermissionGrantedTimer();
                    return;
                }
                if (activityContext.getPackageManager().canRequestPackageInstalls()) {
                    PlainLogger.d(tag + "monitor => has granted the installing permission");
                    hasAlreadyGotTheGrantedPermission = true;
                    // 已经成功授权安装权限
                    UpdateApkManager.onUpdateEventReported("the-installing-permission-granted");
                    cancelMonitorPermissionGrantedTimer();
                    // 弹框告诉用户可以安装了
                    showInstallConfirmDialogUI(activityContext, updateInfo);
                } else {
                    PlainLogger.d(tag + "monitor => still do NOT have the installing permission");
                }
            }
        };

        monitorPermissionGrantedTimer = new Timer();
        monitorPermissionGrantedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The empty Bundle carries nothing; the message only wakes the handler.
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                message.setData(bundle);
                monitorPermissionGrantedHandler.sendMessage(message);
            }
        }, 100, 500);
        UpdateApkManager.onUpdateEventReported("start-monitor-permission-granted-timer-inited");
    }

    // 开启应用内安装权限
    private static void goToSystemSettingsToGrantTheInstallPermission(Activity activityContext, UpdateInfo updateInfo) {
        UpdateApkManager.onUpdateEventReported("go-to-system-settings-to-grant-the-install-permission");
        try {
            // The "package:" URI opens the unknown-sources screen for this app only;
            // FLAG_ACTIVITY_NEW_TASK starts that screen as its own task.
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activityContext.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityContext.startActivity(intent);
            UpdateApkManager.onUpdateEventReported("go-to-system-settings-to-grant-the-install-permission-succeeded");
        } catch (Throwable throwable) {
            // 异常捕获处理
            requestTheSystemToInstallTheApk(activityContext, updateInfo); // 转为直接让系统安装器来处理安装请求
            // On failure the direct install attempt runs first, then the failure event is reported
            // with code -1 and the throwable text.
            UpdateApkManager.onUpdateEventReported("go-to-system-settings-to-grant-the-install-permission-failed", -1, String.valueOf(throwable));
        }
    }

    /**
     * Accepts the archive only if its package name equals this app's and its signer set equals the
     * installed app's signer set; comparing sets makes signature order irrelevant. An archive that
     * cannot be parsed, is unsigned or belongs to another package returns false before the
     * installed app is looked up.
     */
    private static boolean isSignedLikeThisApp(Activity activityContext, File apkFile) {
        PackageManager packageManager = activityContext.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !activityContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(activityContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null
                    && new HashSet<>(Arrays.asList(installedInfo.signatures)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each precondition throws so that one catch block handles every failure the same way. A
     * missing permission, missing file, or package or signer mismatch all lead to the toast,
     * cleanup of this version's download data and a browser download of updateInfo's URL.
     */
    private static void requestTheSystemToInstallTheApk(Activity activityContext, UpdateInfo updateInfo) {
        PlainLogger.d(tag + "request the system installer to install the download apk file");
        try {
            UpdateApkManager.onUpdateEventReported("request-the-system-to-install-the-apk");
            cancelAllDialogs();
            cancelMonitorPermissionGrantedTimer();
            if (!activityContext.getPackageManager().canRequestPackageInstalls()) {
                PlainLogger.w(tag + "failed to request the system to install the apk" + "#" + "No Permission Granted For Installing The Target Apk File");
                throw new RuntimeException("No Permission Granted For Installing The Target Apk File");
            }
            // 调用系统安装器来执行安装过程
            String downloadApkPath = DownloadUtils.getDownloadApkPath(activityContext, updateInfo.getVersionCode());
            // getDownloadApkPath may return null; new File(null) then throws NullPointerException,
            // which also reaches the catch block.
            File downloadApkFile = new File(downloadApkPath);
            if (!downloadApkFile.exists()) {
                throw new RuntimeException("Target Apk File Not Found");
            }
            if (!isSignedLikeThisApp(activityContext, downloadApkFile)) {
                throw new RuntimeException("Target Apk File Package Or Signature Mismatch");
            }
            // ACTION_VIEW with the package-archive MIME type reaches the system installer, and the
            // read-URI grant lets it open a content URI for a file in this app's external files
            // directory.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority must match a FileProvider registered under the package name plus
            // ".walle.sdk.file.provider". getUriForFile throws IllegalArgumentException otherwise,
            // or when the file lies outside that provider's configured paths.
            intent.setDataAndType(FileProvider.getUriForFile(activityContext, activityContext.getPackageName() + ".walle.sdk.file.provider", downloadApkFile), "application/vnd.android.package-archive");
            // 授权活动访问该文件的权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PlainLogger.d(tag + "启动系统安装器应用安装下载的游戏APK包体");
            activityContext.startActivity(intent);
            // 假定用户点击后成功安装APK包体，就认为这里已经完成安装流程
            UpdateApkManager.onUpdateFinished(0, "install-the-apk-using-system-apk-installer-directly");
        } catch (Throwable throwable) {
            PlainLogger.e(tag + "failed to request the system to install the apk" + "#" + "throwable: " + throwable);
            // 异常捕获处理
            // 先弹吐司提示用户, 然后删除new task id伴生数据和当前版本已下载的APK文件
            showToastTipMessage(activityContext, "安装游戏包失败,请选择系统浏览器下载新包体然后自行安装");
            // Removes the task id, the download task and the failed file for this version, so a
            // later attempt for it does not find them again.
            DownloadUtils.clearAndResetDownloadHistoryData(activityContext, updateInfo.getVersionCode());
            // 转为用浏览器直接下载新的apk包体
            DownloadApkManager.downloadFileUsingSystemBrowser(activityContext, updateInfo.getDownloadUrl());
            UpdateApkManager.onUpdateEventReported("install-the-apk-using-system-browser-indiretly");
        }
    }
}
