/*
 * Shows one shared loading overlay for the whole app by adding a WalleLoadingView straight to an
 * activity's WindowManager rather than to a layout. The public show, updateMessage and hide calls
 * may come from any thread. They hop to the main looper and then run their internal versions under
 * a single lock. The static view, window manager, layout params and isShowing flag are shared by
 * all callers. A show while already showing only swaps the text, and hide resets the flag even
 * when removal fails.
 */
package com.drataro.core.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;

import com.drataro.commonsdk.utils.Logger;

/**
 * Loading管理类
 */
public class LoadingManager {

    private static WindowManager mWindowManager;
    /**
     * Created once and reused by every later show; it is built from the application context, so
     * the view's context is not the activity.
     */
    public static WalleLoadingView mLoadingView;
    private static WindowManager.LayoutParams sLayoutParams;
    private static final Object LOCK = new Object();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * True from a successful addView until hideInternal or cleanup, and only read or written
     * inside the LOCK blocks.
     */
    private static boolean isShowing = false;

    public static void show(Activity activity, String message) {
        try {
            // 基础检查
            if (null == activity || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // 直接在主线程或切换到主线程执行
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The activity may finish before the posted runnable runs, which is why
                // showInternal checks its state again.
                MAIN_HANDLER.post(() -> showInternal(activity, message));
            } else {
                showInternal(activity, message);
            }
        } catch (Exception e) {
            Logger.e("loading异常:" + e.getMessage());
        }
    }

    private static void showInternal(Activity activity, String message) {
        synchronized (LOCK) {
            try {
                // 如果已显示就更新消息
                if (isShowing && null != mLoadingView) {
                    mLoadingView.setText(message);
                    return;
                }

                // 再次检查 activity 状态
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                // Taken from the activity being shown on each time, so the overlay uses that
                // activity's window.
                mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

                if (null == mLoadingView) {
                    mLoadingView = new WalleLoadingView(activity.getApplicationContext());
                    mLoadingView.setFitsSystemWindows(true);
                }

                mLoadingView.setText(message);
                mLoadingView.invalidate();

                sLayoutParams = createLayoutParams(activity);

                // 避免重复添加
                if (mLoadingView.getParent() != null) {
                    try {
                        mWindowManager.removeViewImmediate(mLoadingView);
                    } catch (Exception e) {
                        // 忽略移除错误，继续添加
                    }
                }

                mLoadingView.setVisibility(true);
                mWindowManager.addView(mLoadingView, sLayoutParams);
                isShowing = true;

            } catch (Throwable t) {
                // Any failure, including from addView, removes the view if it is attached and
                // leaves isShowing false, so the next show starts fresh.
                Logger.e("loading显示异常:" + t.getMessage());
                cleanup();   //清理资源
            }
        }
    }

    /**
     * 更新消息文本
     */
    public static void updateMessage(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(() -> updateMessageInternal(message));
        } else {
            updateMessageInternal(message);
        }
    }

    private static void updateMessageInternal(String message) {
        synchronized (LOCK) {
            // Messages sent while hidden are dropped, not kept for the next show.
            if (isShowing && null != mLoadingView) {
                mLoadingView.setText(message);
            }
        }
    }

    public static void hide() {
        // 切换到主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(() -> hideInternal());
        } else {
            hideInternal();
        }
    }

    private static void hideInternal() {
        synchronized (LOCK) {
            try {
                // Removal is skipped when the view was never attached or the window manager was
                // never obtained.
                if (null != mLoadingView && isShowing) {
                    if (mLoadingView.getParent() != null && mWindowManager != null) {
                        try {
                            mWindowManager.removeViewImmediate(mLoadingView);
                        } catch (Exception e) {
                            Logger.e("Remove view failed: " + e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                // 忽略隐藏过程中的异常
            } finally {
                // 无论如何都重置状态，防止状态错乱
                isShowing = false;
                sLayoutParams = null;
            }
        }
    }

    private static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Builds an 80 dp square centred in the window. It is not touchable and not focusable, so taps
     * and key input go to the activity beneath while loading shows.
     */
    private static WindowManager.LayoutParams createLayoutParams(final Activity activity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                dp2px(activity.getApplicationContext(), 80),
                dp2px(activity.getApplicationContext(), 80),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    private static void cleanup() {
        synchronized (LOCK) {
            try {
                if (null != mLoadingView && mLoadingView.getParent() != null && mWindowManager != null) {
                    mWindowManager.removeViewImmediate(mLoadingView);
                }
            } catch (Exception e) {
                // 忽略清理过程中的异常
            }
            isShowing = false;
            sLayoutParams = null;
        }
    }
}
