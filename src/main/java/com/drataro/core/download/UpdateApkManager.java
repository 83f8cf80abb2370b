/*
 * Drives an in-app APK update. update validates the UpdateInfo and stores the listener in a static
 * field. startToUpdate looks up the download task saved for that version code and either resumes
 * monitoring it, installs the finished file, or starts a fresh download. A fresh download goes
 * through the system DownloadManager when it can and otherwise opens the URL in the system
 * browser. Monitoring runs a Timer that polls the task status and posts each result to a
 * main-thread Handler, which updates an optional blocking progress dialog and starts installation
 * once the status is successful; every step also reports a named event to the current listener.
 */
package com.drataro.core.download;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drataro.commonsdk.common.AndroidResIDUtils;
import com.dalmevia.kds.core.utils.PlainLogger;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateApkManager {

    /**
     * Only one polling timer is meant to be live at a time. monitoringTheDownloadProcess cancels
     * the previous one before storing a new one, and a timer task clears this field only if it
     * still holds that task's own timer.
     */
    private static volatile Timer s_monitorTheDownloadProcessTimer = null;
    /**
     * Set by each accepted update call and read by every later event report, so a newer call
     * replaces the listener of an older one. While it is null, events are only logged.
     */
    private static volatile UpdateListener s_currentUpdateListener = null;
    /**
     * Bundle keys that carry one poll result from the timer thread to the main-thread handler.
     */
    private static final String DOWNLOAD_STATUS = "status";
    private static final String BYTES_HAS_DOWNLOADED = "bytesDownloaded";
    private static final String BYTES_IN_TOTAL = "bytesTotal";
    private static final String tag = "UpdateApkManager# ";

    /**
     * Runs the cleanup on a new background thread so the caller does not wait on file deletion.
     * The catch covers only a failure to start the thread, not errors raised inside the cleanup.
     */
    public static void tryToClearHistoryDownloadedApkFiles(final Activity activityContext) {
        PlainLogger.d(tag + "tryToClearHistoryDownloadedApkFiles(...) called");
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadUtils.clearHistoryDownloadedApkFiles(activityContext);
                }
            }).start();
        } catch (Throwable e) {
        }
    }

    /**
     * Hands the result to the listener, then also emits a "finished" event with the same code, so
     * a listener sees the outcome through both callbacks. A null or empty message reaches
     * onUpdateFinished as an empty string.
     */
    public static void onUpdateFinished(int updateResult, String resultMessage) {
        PlainLogger.d(tag + "onUpdateFinished(...) called , resultCode:" + updateResult + " , resultMessage:" + resultMessage);
        if (s_currentUpdateListener != null) {
            s_currentUpdateListener.onUpdateFinished(updateResult, TextUtils.isEmpty(resultMessage) ? "" : resultMessage);
        }

        onUpdateEventReported("finished", updateResult, resultMessage);
    }

    /**
     * Central event sink; the two shorter overloads below fill in code 0 and an empty message. A
     * null message is replaced by an empty string before it reaches the listener.
     */
    public static void onUpdateEventReported(String eventName, int eventCode, String eventMessage) {
        PlainLogger.d(tag + "onUpdateEventReported(...) called , eventName:" + eventName + " , statusCode:" + eventCode + " , statusMessage:" + eventMessage);
        if (s_currentUpdateListener != null) {
            s_currentUpdateListener.onUpdateEventReported(eventName, eventCode, TextUtils.isEmpty(eventMessage) ? "" : eventMessage);
        }
    }

    public static void onUpdateEventReported(String eventName, int eventCode) {
        onUpdateEventReported(eventName, eventCode, "");
    }

    public static void onUpdateEventReported(String eventName) {
        onUpdateEventReported(eventName, 0);
    }

    /**
     * A call that DownloadUtils.isClickingTooFast rejects returns without touching the listener or
     * reporting anything. Otherwise the listener is stored first so the validation failures below
     * can already be reported; for example, versionCode 0 ends with UPDATE_RESULT_FAILED and the
     * message "versionCode <= 0".
     */
    public static void update(final UpdateInfo updateInfo, final Activity activityContext, final UpdateListener updateListener) {
        if (DownloadUtils.isClickingTooFast()) {
            return;
        }

        s_currentUpdateListener = updateListener;
        onUpdateEventReported("start-init");
        if (updateInfo == null) {
            onUpdateFinished(UpdateListener.UPDATE_RESULT_FAILED, "updateInfo == null");
            return;
        }

        long versionCode = updateInfo.getVersionCode();
        if (versionCode <= 0) {
            PlainLogger.e(tag + "update(...) called , error: versionCode is NOT valid , it must be greater than 0");
            onUpdateFinished(UpdateListener.UPDATE_RESULT_FAILED, "versionCode <= 0");
            return;
        }

        String downLoadUrl = updateInfo.getDownloadUrl();
        if (TextUtils.isEmpty(downLoadUrl) || (!downLoadUrl.startsWith("http"))) {
            PlainLogger.e(tag + "update(...) called , error: Download Url is NOT valid , it must be a valid http url");
            onUpdateFinished(UpdateListener.UPDATE_RESULT_FAILED, "Apk Download Url is NOT valid");
            return;
        }

        PlainLogger.d(tag + "start to update the apk:" + versionCode + " , from:" + downLoadUrl);
        startToUpdate(updateInfo, activityContext);
    }

    /**
     * Chooses a route from the status of the DownloadManager task whose id was saved earlier for
     * this version code.
     */
    private static void startToUpdate(final UpdateInfo updateInfo, final Activity activityContext) {
        PlainLogger.d(tag + "start to update");
        long versionCode = updateInfo.getVersionCode();
        String versionMsgHint = "versionCode:" + String.valueOf(versionCode);
        onUpdateEventReported("start", 0, versionMsgHint);

        // Without a usable local path the DownloadManager route cannot be checked or used, so the
        // browser flag is forced on and the browser route below takes over.
        String apkLocalPath = DownloadUtils.getDownloadApkPath(activityContext, versionCode);
        if (apkLocalPath == null || TextUtils.isEmpty(apkLocalPath)) {
            onUpdateEventReported("start-with-file-system-error");
            updateInfo.setUsingBrowser(true);
        }

        if (updateInfo.isUsingBrowser()) {
            // 外部参数强制使用系统浏览器进行更新动作
            showUpdateInfoDialogUi(activityContext, updateInfo);
            return;
        }

        // Any status not listed below, such as failed or paused, falls to the default branch and
        // restarts the download from scratch.
        DownLoadInfo downLoadInfo = DownloadApkManager.search(activityContext, DownloadUtils.getDownloadTaskIdSpValue(activityContext, versionCode));
        int downLoadInfoStatus = downLoadInfo.getStatus();
        switch (downLoadInfoStatus) {
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                // 如果相应的下载任务已处于下载过程中,则继续监听此下载任务的进程
                PlainLogger.w(tag + "the download task is already in the pending or running process");
                // Resumes polling the existing task without enqueuing a new download.
                monitorTheDownloadProcessInMainThread(activityContext, updateInfo);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                // 如果相应下载任务已下载完毕,则直接之间弹出安装界面
                PlainLogger.w(tag + "the download task is already done successfully, try to install directly");
                // A successful task record is not enough to install; the file at the expected path
                // must still exist.
                boolean apkFileExist = false;
                try {
                    apkFileExist = new File(apkLocalPath).exists();
                } catch (Throwable e) {
                }

                if (apkFileExist) {
                    InstallApkManager.installingTheApk(activityContext, updateInfo);
                } else {
                    // 这里如果下载任务记录已存在但是apk安装包已经因为某种情况被意外删除的话,则仍然再次弹框提示用户下载(或者通过系统浏览器)
                    showUpdateInfoDialogUi(activityContext, updateInfo);
                }
                break;
            default:
                // 其它状态的情况:需要弹出更新界面提示用户重新下载
                showUpdateInfoDialogUi(activityContext, updateInfo);
                break;
        }
    }

    /**
     * Wipes the stored download data for this version, starts a fresh download, and starts
     * monitoring only when the DownloadManager route was taken. On the browser route there is no
     * task to poll, so it only shows a toast asking the user to install manually.
     */
    private static void showUpdateInfoDialogUi(final Activity activityContext, final UpdateInfo updateInfo) {
        PlainLogger.d(tag + "show the update info dialog ui");
        // Clearing first means a stale task id saved for this version cannot be picked up by the
        // monitor started below.
        DownloadUtils.clearAndResetDownloadHistoryData(activityContext, updateInfo.getVersionCode());
        boolean result = initAndLaunchTheDownloadProcess(activityContext, updateInfo);
        if (result) {
            // 如果初始化下载进程成功 , 则开启监听apk文件下载过程和下载完成后自动弹出安装界面
            onUpdateEventReported("start-using-download-manager");
            monitorTheDownloadProcessInMainThread(activityContext, updateInfo);
        } else {
            onUpdateEventReported("start-using-system-browser");
            DownloadUtils.showToastMessage(activityContext, "新版本后台下载中,下载完成后请您尽快自行前往安装");
        }
    }

    /**
     * Returns true only when a DownloadManager task was enqueued and its id saved. Both browser
     * branches return false so the caller skips monitoring.
     */
    private static boolean initAndLaunchTheDownloadProcess(final Activity activityContext, final UpdateInfo updateInfo) {
        PlainLogger.d(tag + "init and launch the download process");
        boolean result;
        if (updateInfo.isUsingBrowser()) {
            // 有些情况故需要强制采用浏览器下载APK包文件进行自主安装
            PlainLogger.d(tag + ">>> 本次应用版本更新将直接采用浏览器进行APK包体文件下载并自主安装模式 <<<");
            onUpdateEventReported("force-to-use-system-browser");
            DownloadApkManager.downloadFileUsingSystemBrowser(activityContext, updateInfo.getDownloadUrl());
            result = false;
        } else {
            String apkTargetFolderName = DownloadUtils.getDownloadApkName(activityContext, updateInfo.getVersionCode());
            long theUniqueDownloadTaskId = DownloadApkManager.downloadFileUsingDownloadManager(activityContext, updateInfo.getDownloadUrl(), apkTargetFolderName);
            // Only a negative id counts as a failure to enqueue; an id of 0 counts as success.
            if (theUniqueDownloadTaskId >= 0) {
                PlainLogger.d(tag + "theUniqueDownloadTaskId: " + theUniqueDownloadTaskId);
                // Saving the id under the version code lets a later update call for the same
                // version find and resume this task in startToUpdate.
                DownloadUtils.saveDownloadTaskIdSpValue(activityContext, updateInfo.getVersionCode(), theUniqueDownloadTaskId);
                PlainLogger.d(tag + ">>> 本次应用版本更新将直接采用系统下载器进行下载 <<<");
                result = true;
            } else {
                // 如果采用DownloadManager方式进行下载失败的话，则尝试采用备用下载方案:直接调用系统浏览器进行APK文件包的下载
                PlainLogger.w(tag + ">>> 本次应用版本更新将直接采用浏览器进行APK包体文件下载并自主安装模式 <<<");
                onUpdateEventReported("failed-to-use-donwload-manager");
                DownloadApkManager.downloadFileUsingSystemBrowser(activityContext, updateInfo.getDownloadUrl());
                result = false;
            }
        }
        return result;
    }

    /**
     * Cancels the previous polling timer, if there is one, and always clears the field, even when
     * cancel throws.
     */
    private static void cancelTheTimer() {
        try {
            if (s_monitorTheDownloadProcessTimer != null) {
                PlainLogger.d(tag + "cancel the timer");
                s_monitorTheDownloadProcessTimer.cancel();
            }
        } catch (Throwable ignored) {
        }

        s_monitorTheDownloadProcessTimer = null;
    }

    /**
     * Monitoring builds a dialog and a Handler, so it is posted to the main thread. With a null
     * Activity it posts through the main Looper directly.
     */
    private static void monitorTheDownloadProcessInMainThread(final Activity activityContext, final UpdateInfo updateInfo) {
        if (activityContext != null) {
            activityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    monitoringTheDownloadProcess(activityContext, updateInfo);
                }
            });
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    monitoringTheDownloadProcess(activityContext, updateInfo);
                }
            });
        }
    }

    /**
     * Synchronized on the class, the same lock the timer task takes when it stops itself, so
     * replacing s_monitorTheDownloadProcessTimer and clearing it cannot interleave.
     */
    private static synchronized void monitoringTheDownloadProcess(final Activity activityContext, final UpdateInfo updateInfo) {
        PlainLogger.d(tag + "monitoring the download process");
        cancelTheTimer();
        // Re-reads the saved id instead of taking it as a parameter, so it polls whichever task
        // was last saved for this version.
        final long currentDownloadTaskId = DownloadUtils.getDownloadTaskIdSpValue(activityContext, updateInfo.getVersionCode());
        final boolean forceUpdateMode = updateInfo.isUpdateForce();
        Dialog tmp = null;
        ProgressBar tmpPb = null;
        TextView tmpTv = null;
        // Only forced updates get a blocking, non-cancelable progress dialog. Otherwise the three
        // view references stay null and the handler skips all UI updates.
        if (forceUpdateMode) {
            tmp = new Dialog(activityContext, AndroidResIDUtils.getStyleId(activityContext, "wal_ff_download_dialog_style"));
            try {
                // configDialogWindow must run before setContentView, because Android rejects
                // requestFeature once content has been set.
                configDialogWindow(tmp);
                if (tmp.getWindow() != null) {
                    tmp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    tmp.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    tmp.getWindow().setDimAmount(0f);
                }
            } catch (Throwable e) {
            }

            tmp.setContentView(LayoutInflater.from(activityContext).inflate(AndroidResIDUtils.getLayoutId(activityContext, "wal_ff_update_wait"), null));

            TextView tv = tmp.findViewById(AndroidResIDUtils.getIdId(activityContext, "wal_ff_update_wait_tip_title"));
            tv.setText("正在下载新版本 " + updateInfo.displayVersionInfo());

            tmpPb = tmp.findViewById(AndroidResIDUtils.getIdId(activityContext, "wal_ff_update_wait_download_progress_bar"));
            tmpTv = tmp.findViewById(AndroidResIDUtils.getIdId(activityContext, "wal_ff_update_wait_download_progress_status"));
            tmp.setCancelable(false);
            tmp.setCanceledOnTouchOutside(false);
            configDialogWindowSize(tmp);
            tmp.show();
        }

        // Final copies so the anonymous Handler can capture them.
        final Dialog forceUpdateProgressDialog_ = tmp;
        final ProgressBar downloadProgressBar_ = tmpPb;
        final TextView downloadProgressStatusTv_ = tmpTv;
        // Runs on the main thread and receives one poll result per timer tick. It reports pending
        // and success events, refreshes the dialog, and starts installation on success whether or
        // not a dialog exists.
        final Handler downloadProgressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                Bundle bundle = message.getData();
                int status = bundle.getInt(DOWNLOAD_STATUS);
                PlainLogger.d(tag + "the current download status >>> " + status);
                switch (status) {
                    case DownloadManager.STATUS_PENDING:
                        onUpdateEventReported("the-download-is-pending");
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        onUpdateEventReported("the-download-is-successful");
                        break;
                    default:
                        break;
                }

                if (forceUpdateMode) {
                    if (forceUpdateProgressDialog_ != null && forceUpdateProgressDialog_.isShowing() && downloadProgressBar_ != null && downloadProgressStatusTv_ != null) {
                        switch (status) {
                            case DownloadManager.STATUS_PENDING:
                            case DownloadManager.STATUS_RUNNING: {
                                try {
                                    // The percentage is computed in doubles and truncated:
                                    // 2,500,000 of 10,000,000 bytes gives 25. Results where either
                                    // byte count is zero or negative, or where the percentage
                                    // truncates to 0, are skipped, so the bar is only moved to a
                                    // value between 1 and 100.
                                    double downloaded = bundle.getLong(BYTES_HAS_DOWNLOADED) * 1.0;
                                    double total = bundle.getLong(BYTES_IN_TOTAL) * 1.0;
                                    if (downloaded > 0 && total > 0) {
                                        int progress = (int) ((downloaded / total) * 100);
                                        if (progress > 0 && progress <= 100) {
                                            downloadProgressBar_.setProgress(progress);
                                            downloadProgressStatusTv_.setText("已下载" + progress + "%");
                                        }
                                    }
                                } catch (Throwable t) {
                                }
                            }
                            break;
                            // These two values are handled like STATUS_FAILED, matching the
                            // statuses that stop the timer.
                            case Integer.MIN_VALUE:
                            case -1:
                            case DownloadManager.STATUS_FAILED: {
                                downloadProgressBar_.setProgress(0);
                                downloadProgressStatusTv_.setText("下载已失败,重启游戏后再次尝试");
                            }
                            break;
                            case DownloadManager.STATUS_PAUSED: {
                                downloadProgressStatusTv_.setText("当前下载缓慢,请确保网络流畅~");
                            }
                            break;
                            case DownloadManager.STATUS_SUCCESSFUL: {
                                try {
                                    downloadProgressBar_.setProgress(100);
                                    downloadProgressStatusTv_.setText("下载已完成,准备安装");
                                    // Cancelling dismisses the dialog before installation starts
                                    // below.
                                    forceUpdateProgressDialog_.cancel();
                                } catch (Throwable t) {
                                }
                            }
                            default:
                                break;
                        }
                    }
                }

                // Runs for both forced and optional updates.
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    InstallApkManager.installingTheApk(activityContext, updateInfo);
                }
            }
        };

        // Forced updates poll every 3 s and optional ones every 6 s; the first poll always waits 3
        // s.
        final int MonitoringFrequencyIntervalMs = forceUpdateMode ? 3000 : 6000;
        final Timer monitorTimer = new Timer();
        s_monitorTheDownloadProcessTimer = monitorTimer;
        monitorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread. Only the Bundle crosses to the main
                // thread, so no view is touched here.
                DownLoadInfo downLoadInfo = DownloadApkManager.search(activityContext, currentDownloadTaskId);
                int status = downLoadInfo.getStatus();
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt(DOWNLOAD_STATUS, status);
                bundle.putLong(BYTES_HAS_DOWNLOADED, downLoadInfo.getBytesDownloaded());
                bundle.putLong(BYTES_IN_TOTAL, downLoadInfo.getBytesTotal());
                message.setData(bundle);
                downloadProgressHandler.sendMessage(message);
                // Terminal statuses end polling; paused, pending and running keep it going.
                if (DownloadManager.STATUS_SUCCESSFUL == status || DownloadManager.STATUS_FAILED == status
                        || -1 == status || Integer.MIN_VALUE == status) {
                    // 结束监听
                    PlainLogger.d(tag + "now, cancel the current ongoing timer");
                    // The field is cleared only if it still points to this timer, so a newer timer
                    // installed by a later monitoring call is left alone.
                    synchronized (UpdateApkManager.class) {
                        monitorTimer.cancel();
                        if (s_monitorTheDownloadProcessTimer == monitorTimer) {
                            s_monitorTheDownloadProcessTimer = null;
                        }
                    }
                }
            }
        }, 3000, MonitoringFrequencyIntervalMs);

        onUpdateEventReported("monitoring-the-download-process");
    }

    /**
     * Stretches the dialog window to fill the screen. Each step is guarded separately so that one
     * failure does not skip the other.
     */
    private static void configDialogWindowSize(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        try {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Throwable ignored) {
        }

        try {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sets full-screen, title-less window options before content is set. Each call is wrapped
     * separately so that a rejected feature or flag still leaves the rest applied.
     */
    private static void configDialogWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        try {
            // 如果希望渲染全屏,则隐藏标题栏
            window.requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Throwable ignored) {
        }

        try {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable ignored) {
        }

        try {
            // 设置布局延伸至状态栏区域
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setType(1000);
        } catch (Throwable ignored) {
        }
    }
}
