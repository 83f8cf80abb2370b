/*
 * Starts APK downloads either through Android's DownloadManager or by handing the URL to a
 * browser. downloadFileUsingDownloadManager enqueues a request and returns its id. Callers pass
 * that id to search for progress and status, or to removeTheDownloadTask to cancel the download. A
 * negative id marks a failed enqueue, and both of those methods ignore it. The browser path first
 * shows a one-button dialog on the UI thread and opens the browser chooser when the button is
 * pressed, keeping the current dialog in a static field.
 */
package com.drataro.core.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;

import com.drataro.commonsdk.common.widget.dialog.ChoicesDialog;
import com.dalmevia.kds.core.utils.PlainLogger;

public class DownloadApkManager {

    private static final String tag = "DownloadApkManager# ";
    /**
     * Assigned only inside the UI-thread runnable of downloadFileUsingSystemBrowser, and replaced
     * each time a new dialog is shown.
     */
    private static volatile ChoicesDialog singleChoiceDialog = null;

    /**
     * 获取下载通知标题
     */
    private static String getTheDownloadNotifyTitle(Activity activity) {
        // Puts the app's label before a fixed suffix. A null activity, or any exception while
        // loading the label, leaves just the suffix.
        String title;
        try {
            String appLabel = "";
            if (activity != null) {
                final ApplicationInfo applicationInfo = activity.getApplicationInfo();
                if (applicationInfo != null) {
                    appLabel = applicationInfo.loadLabel(activity.getPackageManager()).toString();
                }
            }
            title = appLabel + "下载更新中";
        } catch (Throwable t) {
            title = "下载更新中";
        }
        return title;
    }

    /**
     * 创建 Android 系统下载器的下载请求
     */
    private static DownloadManager.Request createDownloadRequest(Activity context, Uri fileUrl) {
        // Holds the settings shared by every APK download; the caller sets the destination
        // afterwards, so this request carries no file name yet.
        DownloadManager.Request request = new DownloadManager.Request(fileUrl);
        request.setMimeType("application/vnd.android.package-archive");

        //允许在WIFI和移动网络下进行下载
        request.setAllowedNetworkTypes(
                (DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE));
        //通知栏中显示,下载完成后仍保留
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //通知栏标题与描述
        request.setTitle(getTheDownloadNotifyTitle(context));
        request.setDescription("新版本下载中, 请保持网络通畅");
        request.setVisibleInDownloadsUi(true);
        request.allowScanningByMediaScanner();
        return request;
    }

    public static Long downloadFileUsingDownloadManager(Activity activity, String fileUrl, String fileName) {
        PlainLogger.d(tag + "downloadFileUsingDownloadManager(...) called for the fileName: " + fileName);
        // Stays Long.MIN_VALUE when any step throws, for example a null URL or a null activity, so
        // callers must check for a negative id before using it.
        Long downloadId = Long.MIN_VALUE;
        try {
            DownloadManager.Request request = createDownloadRequest(activity, Uri.parse(fileUrl));
            //下载文件名
            request.setDestinationInExternalFilesDir(activity, null, fileName);
            //首次添加任务
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = downloadManager.enqueue(request);
        } catch (final Throwable t) {
            PlainLogger.e(tag + "downloadFileUsingDownloadManager#throwable: " + t);
        }
        return downloadId;
    }

    /**
     * 移除指定的下载任务
     */
    public static void removeTheDownloadTask(Context context, long downloadId) {
        // Negative ids, including the Long.MIN_VALUE failure marker, are ignored. remove returns
        // how many tasks it actually removed, so 0 means the id was unknown.
        if (context == null || downloadId < 0) {
            return;
        }
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            int count = dm.remove(downloadId);
            PlainLogger.d(tag + "removeTheDownloadTask#countOfActuallyRemovedTask: " + count);
        } catch (final Throwable t) {
            PlainLogger.e(tag + "removeTheDownloadTask#throwable: " + t);
        }
    }

    /**
     * 查询记录
     */
    public static DownLoadInfo search(Context context, Long downloadId) {
        PlainLogger.d(tag + "search(...) called for: " + downloadId);
        // Never returns null: a negative id, a missing task or an error all return a fresh
        // DownLoadInfo with none of the fields below set, which callers must tell apart from a
        // real record.
        DownLoadInfo downLoadInfo = new DownLoadInfo();
        if (downloadId < 0) {
            return downLoadInfo;
        }
        PlainLogger.d(tag + "try to search for the download task: " + downloadId);

        Cursor cursor = null;
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);  //筛选下载任务，传入任务ID，可变参数
            cursor = dm.query(query);
            // The filter names one id, so only the first row is read. The status is one of
            // DownloadManager's STATUS_ constants, and the total size can be -1 until it is known.
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                long bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long toTalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int currentStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                downLoadInfo.setFileUri(path);
                downLoadInfo.setBytesDownloaded(bytesSoFar);
                downLoadInfo.setBytesTotal(toTalBytes);
                downLoadInfo.setStatus(currentStatus);
                downLoadInfo.setId(downloadId);
            } else {
                PlainLogger.w(tag + ">>> search cursor is null <<<");
            }
        } catch (final Throwable t) {
            PlainLogger.e(tag + "search#throwable: " + t);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (final Throwable t) {
                    //nothing
                }
            }
        }
        PlainLogger.d(tag + "search result: " + downLoadInfo.details());
        return downLoadInfo;
    }


    private static void requestToDownloadUsingSystemBrowser(Activity activity, String fileUrl) {
        PlainLogger.d(tag + "request to download the apk file by using the system browser , apk file url:" + fileUrl);
        // The update is reported finished before the intent starts, so this report is made even
        // when no app can handle the URL and startActivity throws.
        UpdateApkManager.onUpdateFinished(0, "UsingSystemBrowser");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(fileUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(intent, "download"));
        } catch (Throwable e) {
            PlainLogger.e(tag + "failed to download the apk file by using the system browser , throwable:" + e);
        }
    }

    public static void downloadFileUsingSystemBrowser(final Activity activityContext, final String fileUrl) {
        PlainLogger.d(tag + "try download the apk file by using the system browser , apk file url:" + fileUrl);
        UpdateApkManager.onUpdateEventReported("download-file-using-system-browser");
        // Dialog work has to run on the UI thread, so the body is posted there and this method
        // returns before the dialog appears.
        activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //如果已存在弹窗则取消后再次显示
                    if (singleChoiceDialog != null) {
                        singleChoiceDialog.cancel();
                        singleChoiceDialog = null;
                    }
                    singleChoiceDialog = new ChoicesDialog(activityContext, "", "请选择系统浏览器完成新版本包体下载,下载完成后请自行完成新版本安装", "我知道了", true, new ChoicesDialog.ButtonClickedListener() {

                            @Override
                            public void onClicked() {
                                requestToDownloadUsingSystemBrowser(activityContext, fileUrl);
                            }
                        });
                    // Outside touches and the back key are both disabled, so pressing the button
                    // is the only way to close the dialog and the only path to the browser.
                    singleChoiceDialog.setCanceledOnTouchOutside(false);
                    singleChoiceDialog.setCancelable(false);
                    singleChoiceDialog.show();
                } catch (Throwable ignore) {
                    // If the dialog cannot be built or shown, the browser is launched directly, so
                    // the download is still offered.
                    requestToDownloadUsingSystemBrowser(activityContext, fileUrl);
                }
            }
        });
    }


}
