/*
 * Runs the minor-protection timers and screens for a game session. Two repeating Timer jobs share
 * this object's state and never run together, because each start method first stops both. One
 * posts a heartbeat and, from the reply's "data" code, shows a toast, hands a kick-out to the
 * registered listener, shows an exit dialog or kills the app. The other posts a plain online
 * heartbeat through a single-thread executor. Separately it shows a non-cancelable ID verification
 * dialog whose outcome goes to a stored callback, and an age-badge popup whose tap opens a details
 * dialog, all through runOnUiThread with failures swallowed.
 */
package com.dalmevia.kds.antiaddict;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dalmevia.kds.antiaddict.ui.AgeRelatedDetailsDialog;
import com.dalmevia.kds.antiaddict.ui.IDCardVerificationProcessDialog;
import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.ZWCNServerURLs;
import com.dalmevia.kds.core.antiaddct.AntiAddctListener;
import com.dalmevia.kds.core.config.CPSChannelConfig;
import com.dalmevia.kds.core.data.FFAppData;
import com.dalmevia.kds.core.utils.ActivityUtil;
import com.dalmevia.kds.core.utils.AppUtil;
import com.drataro.commonsdk.utils.DimenUtils;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.core.utils.OkHttpUtils;
import com.dalmevia.kds.core.utils.WarningDialogUI;
import com.dalmevia.kds.global.account.AccountRequest;
import com.drataro.commonsdk.common.widget.dialog.WarningDialog;
import com.drataro.commonsdk.network.NetworkRequestCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AntiAddictionManager {

    public static final String TAG = "AntiAddictionManager#";

    private static volatile AntiAddictionManager __Instance = null;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that see it non-null on the first check, so only one manager is ever created.
     */
    public static AntiAddictionManager getInstance() {
        if (null == __Instance) {
            synchronized(AntiAddictionManager.class) {
                if (null == __Instance) {
                    __Instance = new AntiAddictionManager();
                }
            }
        }

        return __Instance;
    }

    /**
     * If creating the executor throws, singleThreadExecutor stays null and every later online beat
     * fails inside the swallowed try in doingAdultHeartBeat, so no online heartbeat is sent.
     */
    private AntiAddictionManager() {
        try {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        } catch (Throwable e) {
        }
    }

    /**
     * Handles for the two schedules; the start methods set them and the matching stop methods null
     * them, so null means that schedule is not running.
     */
    private volatile Timer onlineCheckTimer;
    private volatile TimerTask onlineCheckTask;
    private volatile Timer antiAddictionCheckTimer;
    private volatile TimerTask antiAddictionCheckTask;

    /**
     * Receives the kick-out notice for response code 3; when null, the manager shows its own exit
     * dialog instead. setHeartCallback ignores null, so once set it cannot be cleared through that
     * method.
     */
    private volatile AntiAddctListener mHeartCallback = null;
    public volatile boolean isExecutingAntiAddictionHeartBeatCheck = false;
    /**
     * Makes code 3 act only once per heartbeat schedule; it is set after the first code 3 and
     * reset only by stopAntiAddictionHeartBeatCheck, which both start methods call.
     */
    private volatile boolean exitRespCodeHasBeenProcessed = false;
    /**
     * Runs the online beats one after another, off the Timer thread.
     */
    public volatile ExecutorService singleThreadExecutor = null;

    private volatile AgeRelatedDetailsDialog ageRelatedDetailsDialog;

    private volatile IDCardVerificationProcessDialog idCardVerificationProcessDialog;
    private volatile ResultCallback<String> verificationResultCallback;

    public volatile boolean isNeedShowAgeTips = false;

    private volatile PopupWindow popupWindow;

    /**
     * Last values passed to showingAgeTips; the popup is sized and placed from them, and the tap
     * handler reads mInfo when tapped.
     */
    private volatile int mX = -100;
    private volatile int mY = -100;
    private volatile int ageWidth = -100;
    private volatile int ageHeight = -100;
    private volatile int mAge;
    private volatile String mInfo = "";

    /**
     * Forwards the verification outcome to the callback stored by the latest
     * launchIdCardVerificationProcess; before any launch it does nothing. The callback is not
     * cleared here, so a second call reaches it again.
     */
    public void onIdCardVerificationFinished(int retCode, String retMsg, String verifiedIdCardNoMd5) {
        if (null != verificationResultCallback) {
            verificationResultCallback.callback(retCode, retMsg, verifiedIdCardNoMd5);
        }
    }

    // 启动实名认证流程
    public void launchIdCardVerificationProcess(final Activity currentActivity, ResultCallback<String> verificationResultCallback) {
        LogUtil.d(TAG, "launchIdCardVerificationProcess(...) called from activity: " + currentActivity.getComponentName());

        // Stored before the dialog appears so a result reported through
        // onIdCardVerificationFinished finds this launch's callback; a newer launch replaces it.
        this.verificationResultCallback = verificationResultCallback;

        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Closes a dialog left from an earlier launch so only one verification dialog
                    // is on screen.
                    if (idCardVerificationProcessDialog != null && idCardVerificationProcessDialog.isShowing()) {
                        idCardVerificationProcessDialog.cancel();
                    }
                } catch (Throwable e) {
                }

                try {
                    idCardVerificationProcessDialog = new IDCardVerificationProcessDialog(currentActivity);
                    // The player cannot back out or tap away; the dialog has to be closed by its
                    // own flow.
                    idCardVerificationProcessDialog.setCancelable(false);
                    idCardVerificationProcessDialog.setCanceledOnTouchOutside(false);
                    idCardVerificationProcessDialog.show();
                } catch (Throwable e) {
                }

            }

        });

    }

    // 设置防沉迷心跳回调
    public void setHeartCallback(AntiAddctListener heartCallback) {
        LogUtil.d(TAG, "setHeartCallback(...) called");

        if (heartCallback != null) {
            mHeartCallback = heartCallback;
            LogUtil.d(TAG, "setHeartCallback(...) succeeded");
        }
    }

    // 停止防沉迷心跳定时器
    private void stopAntiAddictionHeartBeatCheck() {
        LogUtil.d(TAG, "stopAntiAddictionHeartBeatCheck(...) called");

        // Timer.cancel stops future runs and TimerTask.cancel marks the task so it will not run
        // again; each is tried in its own try so a failure in one does not skip the other.
        try {
            if (null != antiAddictionCheckTimer) {
                antiAddictionCheckTimer.cancel();
            }
        } catch (Throwable e) {
        }

        try {
            if (null != antiAddictionCheckTask) {
                antiAddictionCheckTask.cancel();
            }
        } catch (Throwable e) {
        }

        antiAddictionCheckTimer = null;
        antiAddictionCheckTask = null;
        isExecutingAntiAddictionHeartBeatCheck = false;
        // Reset with the schedule so a new heartbeat run handles code 3 afresh.
        exitRespCodeHasBeenProcessed = false;
    }

    // 启动防沉迷心跳定时器
    public synchronized void startAntiAddictionHeartBeatCheck() {
        LogUtil.d(TAG, "startAntiAddictionHeartBeatCheck() called");

        try {
            // Stopping both schedules first keeps only one Timer alive; calling this again simply
            // restarts the heartbeat from scratch.
            stopOnLineCheck();
            stopAntiAddictionHeartBeatCheck();

            antiAddictionCheckTimer = new Timer();
            antiAddictionCheckTask = new TimerTask() {
                public void run() {
                    try {
                        doingAntiAddictionHeartBeat();
                    } catch (Throwable e) {
                    }
                }
            };

            // First beat after 3 s (3 * 1000 ms), then every 60 s; a throwing beat is caught
            // inside run so it does not end the Timer thread.
            antiAddictionCheckTimer.schedule(antiAddictionCheckTask, 3 * 1000, 60 * 1000);
        } catch (Throwable e) {
        }
    }

    // 播报防沉迷心跳并处理回执结果
    private void doingAntiAddictionHeartBeat() {
        LogUtil.d(TAG, "doingAntiAddictionHeartBeat() called");

        // Set true on the first beat and left true until the schedule is stopped.
        isExecutingAntiAddictionHeartBeatCheck = true;

        Map<String, Object> paramPair = new HashMap<String, Object>();
        paramPair.put("gameId", CPSChannelConfig.getInstance().getGameId());
        paramPair.put("userId", AccountRequest.getCurrentUserInfo().getUserId());
        paramPair.put("deviceId", AppUtil.getAndroidID());

        // The post is asynchronous, so the Timer thread returns at once and the reply arrives
        // later in handleAntiAddictionHeartBeatResult.
        OkHttpUtils.asyncPostRequest(ActivityUtil.getInstance().getAct(), ZWCNServerURLs.getAntiAddictionHeartBeatUrl(ActivityUtil.getInstance().getAct()), paramPair, new NetworkRequestCallback() {

            @Override
            public void onFinished(int resultCode, String resultMsg, String data) {
                handleAntiAddictionHeartBeatResult(resultCode, resultMsg, data);
            }

        });
    }

    // 处理防沉迷心跳结果
    private void handleAntiAddictionHeartBeatResult(int resultCode, String resultMsg, String data) {
        LogUtil.d(TAG, "handleAntiAddictionHeartBeatResult(...) called with [ " + resultCode + " , " + resultMsg + " ]");

        // A non-zero resultCode from the request layer means no usable reply; nothing changes and
        // the next beat 60 s later tries again.
        if (resultCode != 0) {
            LogUtil.d(TAG, "handleAntiAddictionHeartBeatResult# skip processing the non-zero code");
            return;
        }

        // -1 is kept if the body is not JSON or lacks an integer "data", which falls to the
        // default branch and is ignored.
        int respCode = -1;
        String messageTip = "";

        try {
            LogUtil.d(TAG, "handleAntiAddictionHeartBeatResult(...) called with responseData: " + data);
            JSONObject ret = new JSONObject(data);
            respCode = ret.optInt("data", -1);
            messageTip = ret.optString("msg", "");
        } catch (Throwable e) {
        }

        // Worked example: {"data":8,"msg":""} gives respCode 8 and an empty tip, so the built-in
        // tip is toasted; {"data":2} or {"data":7} exits at once; {"data":3} acts once per
        // schedule; any other value does nothing.
        switch (respCode) {
            case 7:
            case 2:
                exitTheGameApp();
                return;

            case 8:
                if (TextUtils.isEmpty(messageTip)) {
                    messageTip = "亲爱的未成年玩家,游戏时间即将结束,请尽快退出游戏!";
                }
                final String anitAdditionTipMessage = messageTip;
                final Activity currentAct = ActivityUtil.getInstance().getAct();
                // A finishing or destroyed activity cannot show a toast, so the warning is dropped
                // and the next beat repeats it.
                if (currentAct != null && !currentAct.isFinishing() && !currentAct.isDestroyed()) {
                    currentAct.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Toast.makeText(currentAct, anitAdditionTipMessage, Toast.LENGTH_LONG).show();
                            } catch (Throwable e) {
                            }
                        }

                    });
                }
                return;

            case 3:
                // Later code-3 replies from the same schedule are ignored, so the listener or
                // dialog fires once.
                if (exitRespCodeHasBeenProcessed) {
                    return;
                }

                // With a listener, the host decides how to end the session and gets 201 with the
                // message; the manager then neither shows a dialog nor exits.
                if (null != mHeartCallback) {
                    mHeartCallback.onHeartCallback(201, "未成年玩家游戏时间结束,立即踢人下线");
                } else {
                    final Activity currentActiveActivity = ActivityUtil.getInstance().getAct();
                    // Without a usable activity the dialog cannot appear, so the game exits
                    // immediately; otherwise it exits only when the player confirms.
                    if (currentActiveActivity == null || currentActiveActivity.isFinishing() || currentActiveActivity.isDestroyed()) {
                        exitTheGameApp();
                    } else {
                        currentActiveActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                WarningDialogUI.show(currentActiveActivity, "亲爱的未成年玩家:", "按照国家法规规定游戏时长已结束,请立即退出游戏!", "立即退出",
                                        new WarningDialog.ConfirmListener() {

                                            @Override
                                            public void onConfirmed() {
                                                exitTheGameApp();
                                            }

                                        });
                            }
                        });
                    }
                }

                exitRespCodeHasBeenProcessed = true;
                return;

            default:
                return;
        }
    }

    // 关闭应用(杀进程)
    public void exitTheGameApp() {
        LogUtil.e(TAG, "exitTheGameApp() called");

        // Without an activity there is no context to reach the ActivityManager, so the process
        // ends directly.
        Activity currentActiveActivity = ActivityUtil.getInstance().getAct();
        if (currentActiveActivity == null) {
            System.exit(0);
            return;
        }

        try {
            String currentPackageName = currentActiveActivity.getPackageName();
            ActivityManager am = (ActivityManager) currentActiveActivity.getSystemService(Context.ACTIVITY_SERVICE);
            int killPid = -1;
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
                if (runningApps != null && !runningApps.isEmpty()) {
                    // Every listed process whose name differs from the package name is killed now,
                    // while the one matching the package name (case ignored) is only remembered so
                    // the loop can finish first.
                    for (ActivityManager.RunningAppProcessInfo appInfo : runningApps) {
                        if (currentPackageName.equalsIgnoreCase(appInfo.processName)) {
                            killPid = appInfo.pid;
                        } else {
                            android.os.Process.killProcess(appInfo.pid);
                        }
                    }
                }
            }
            // The package's own process is killed last; if it was not listed, System.exit below
            // still ends the app.
            if (killPid > 0) {
                android.os.Process.killProcess(killPid);
            }
        } catch (Throwable e) {
        }

        // Also reached when the lookup throws, so the exit never depends on the ActivityManager.
        System.exit(0);
    }

    // 停止在线状态检测
    private void stopOnLineCheck() {
        LogUtil.d(TAG, "stopOnLineCheck(...) called");

        try {
            if (null != onlineCheckTimer) {
                onlineCheckTimer.cancel();
            }
        } catch (Throwable e) {
        }

        try {
            if (null != onlineCheckTask) {
                onlineCheckTask.cancel();
            }
        } catch (Throwable e) {
        }

        onlineCheckTimer = null;
        onlineCheckTask = null;
    }

    // 启动在线状态检测
    public void startOnLineCheck(Context context) {
        LogUtil.d(TAG, "startOnLineCheck(...) called");

        try {
            // Same mutual stop as in startAntiAddictionHeartBeatCheck: starting the online check
            // ends any running heartbeat and resets its code-3 flag.
            stopOnLineCheck();
            stopAntiAddictionHeartBeatCheck();
            String currentSdkVersionCode = CPSChannelConfig.getCurrentSdkVersionCode(context);
            // For SDK version "v1" (case ignored) both schedules stay stopped and no timer is
            // made.
            if ("v1".equalsIgnoreCase(currentSdkVersionCode)) {
                LogUtil.w(TAG, "skip the online checking for v1");
                return;
            }

            onlineCheckTimer = new Timer();
            onlineCheckTask = new TimerTask() {
                public void run() {
                    try {
                        doingAdultHeartBeat();
                    } catch (Throwable e) {
                    }
                }
            };

            // Same 3 s delay and 60 s period as the heartbeat.
            onlineCheckTimer.schedule(onlineCheckTask, 3 * 1000, 60 * 1000);
        } catch (Throwable e) {
        }
    }

    // 播报在线状态
    private void doingAdultHeartBeat() {
        LogUtil.d(TAG, "beating . . .");

        try {
            // The post is synchronous, so it runs on the single-thread executor; beats queue there
            // in order instead of blocking the Timer thread.
            singleThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {

                    try {
                        // Starts from FFAppData's JSON and adds the identity fields; the return of
                        // the post is not read, so a failed beat is simply skipped.
                        JSONObject params = FFAppData.toJSON();
                        params.put("gameId", CPSChannelConfig.getInstance().getGameId());
                        params.put("userId", AccountRequest.getCurrentUserInfo().getUserId());
                        params.put("deviceId", AppUtil.getAndroidID());

                        OkHttpUtils.syncPostRequest(ZWCNServerURLs.getAdultHeartBeatUrl(ActivityUtil.getInstance().getAct()), params);
                    } catch (Throwable e) {
                    }

                }

            });
        } catch (Throwable t) {
        }
    }

    public void HideAgeTips(Activity currentAct) {
        try {
            LogUtil.d(TAG, "HideAgeTips() called");
            // A passed activity wins, otherwise the current one from ActivityUtil; with neither,
            // nothing happens and isNeedShowAgeTips keeps its value.
            Activity targetActivity = currentAct != null ? currentAct : ActivityUtil.getInstance().getAct();
            if (targetActivity != null) {
                targetActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Cleared on the UI thread, in order with any queued showingAgeTips,
                            // so a later show sets it true again.
                            isNeedShowAgeTips = false;
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                        } catch (Throwable e) {
                        }
                    }
                });
            }
        } catch (Throwable t) {
        }
    }

    public void ShowAgeTips(final Activity currentAct, final int age, final int x, final int y, final int ageWidth,
                            final int ageHeight, final String info) {
        LogUtil.d(TAG, "ShowAgeTips(...) called");
        // Same activity choice as HideAgeTips; the popup work then runs on the UI thread.
        final Activity targetActivity = currentAct != null ? currentAct : ActivityUtil.getInstance().getAct();
        targetActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showingAgeTips(targetActivity, age, x, y, ageWidth, ageHeight, info);

                } catch (Throwable t) {
                }
            }
        });
    }

    private void showingAgeTips(final Activity currentAct, int age, int x, int y, int ageWidth, int ageHeight, String info) {
        try {
            LogUtil.d(TAG, "showingAgeTips(...) called");
            // Kept in fields before drawing; the popup size and position below are read back from
            // these fields.
            mAge = age;
            mX = x;
            mY = y;
            this.ageWidth = ageWidth;
            this.ageHeight = ageHeight;
            mInfo = info;

            isNeedShowAgeTips = true;
            // Dismissing the old popup first means repeated calls replace the badge instead of
            // stacking windows.
            if (null != popupWindow) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            ImageView contentView = new ImageView(currentAct);
            // Age picks the badge image: 8 or less gives the first, 9 to 12 the second (for
            // example 12 < 13), 13 and above the third.
            if (age < 9) {
                contentView.setBackgroundResource(R.drawable.zwcn_anti_agetips_8);
            } else if (age < 13) {
                contentView.setBackgroundResource(R.drawable.zwcn_anti_agetips_12);
            } else {
                contentView.setBackgroundResource(R.drawable.zwcn_anti_agetips_16);
            }
            // Width and height are given in dp and converted to pixels; x and y are passed
            // unconverted as the offset from the top-left of the decor view.
            popupWindow = new PopupWindow(contentView, DimenUtils.dp2px(currentAct, this.ageWidth), DimenUtils.dp2px(currentAct, this.ageHeight));
            popupWindow.showAtLocation(currentAct.getWindow().peekDecorView(), Gravity.START | Gravity.TOP, this.mX, this.mY);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mInfo is read at tap time; with no text the tap only logs a warning.
                    if (null != mInfo && !TextUtils.isEmpty(mInfo)) {
                        showAgeRelatedDetailsDialog(currentAct, mInfo);
                    } else {
                        LogUtil.w(TAG, "showAgeRelatedDetailsDialog(...) failed , displayInfo is not provided");
                    }
                }

            });
        } catch (Throwable t) {
        }
    }

    private void showAgeRelatedDetailsDialog(Activity currentAct, String displayInfo) {
        Activity ageTipsAct = currentAct != null ? currentAct : ActivityUtil.getInstance().getAct();
        try {
            // A showing details dialog is closed first so repeated taps leave a single dialog.
            if (ageRelatedDetailsDialog != null && ageRelatedDetailsDialog.isShowing()) {
                ageRelatedDetailsDialog.cancel();
                ageRelatedDetailsDialog = null;
            }
            // Falls back to the current activity when none is passed, as the other show methods
            // do; back and outside touches cannot dismiss it.
            ageRelatedDetailsDialog = new AgeRelatedDetailsDialog(ageTipsAct, displayInfo);
            ageRelatedDetailsDialog.setCancelable(false);
            ageRelatedDetailsDialog.setCanceledOnTouchOutside(false);
            ageRelatedDetailsDialog.show();
        } catch (Throwable t) {
        }
    }

}
