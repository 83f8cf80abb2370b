/*
 * Shows text messages through one shared custom-view Toast at the top centre of the screen, offset
 * for system bars and orientation. showToast accepts calls from any thread and moves them to the
 * main thread. There showToastInternal builds the shared view on first use, then reuses it along
 * with one scale animator. initToast and onConfigurationChanged set the same gravity: the y offset
 * comes from getBottomOffsetPx, and in landscape the x offset is half of offsetValue. If the
 * custom path fails, a plain system Toast is shown instead.
 */
package com.drataro.commonsdk.utils;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.commonsdk.common.R;

/**
 * Toast 增加横向/纵向屏幕适配偏移
 */
public class ToastUtils extends Toast {

    /**
     * Moves calls from worker threads onto the main looper, where the shared views are touched.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static ToastUtils sToast;
    private static TextView sTextView;
    private static View sToastView;
    private static ObjectAnimator sAnimator;
    /**
     * Set only after the whole view setup succeeds. After a failure it stays false, so the next
     * show tries to build everything again.
     */
    private static boolean sIsInitialized = false;

    public ToastUtils(Context context) {
        super(context);
    }

    private static void initToast(Context context) {
        if (sIsInitialized) {
            return;
        }
        
        try {
            sToast = new ToastUtils(context);
            sToastView = LayoutInflater.from(context).inflate(R.layout.w_toastview, null);
            // Converts 40dp to pixels with rounding: at density 2.75, 40 * 2.75 + 0.5 = 110.5,
            // truncated to 110.
            int paddingHorizontal = (int) (context.getResources().getDisplayMetrics().density * 40 + 0.5f);
            sToastView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            sTextView = sToastView.findViewById(R.id.w_toastview_tv);
            sTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            sToast.setView(sToastView);

            Configuration config = context.getResources().getConfiguration();
            int yOffset = getBottomOffsetPx(context, config.orientation);

            // 横屏和竖屏设置不同偏移量
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the x offset is half of offsetValue, which shifts the toast
                // sideways. Orientations other than landscape and portrait keep the default
                // gravity.
                sToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, (offsetValue(context) / 2), yOffset);
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                sToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
            }
            
            sIsInitialized = true;
            Logger.i("ToastUtils init success");
        } catch (Throwable e) {
            Logger.e("ToastUtils init failed: " + e.getMessage());
            sIsInitialized = false;
        }
    }

    /**
     * Recomputes the offsets for the new orientation. It does nothing until the toast has been
     * built, because the first show computes them then. Unlike initToast, it treats every
     * non-landscape orientation as portrait.
     */
    public static void onConfigurationChanged(Context context) {
        if (!sIsInitialized || sToast == null) {
            return;
        }
        
        Configuration config = context.getResources().getConfiguration();
        int yOffset = getBottomOffsetPx(context, config.orientation);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, (offsetValue(context) / 2), yOffset);
        } else {
            sToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
    }

    public static void showToast(CharSequence msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence msg, int duration) {
        if (TextUtils.isEmpty(msg) || AppUtils.getApp() == null) {
            return;
        }
        
        // 确保在主线程执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToastInternal(msg, duration);
        } else {
            MAIN_HANDLER.post(() -> showToastInternal(msg, duration));
        }
    }
    
    private static void showToastInternal(CharSequence msg, int duration) {
        Application app = AppUtils.getApp();
        if (app == null) {
            return;
        }
        
        try {
            if (!sIsInitialized) {
                initToast(app);
            }

            if (sToast != null) {
                sTextView.setText(msg);
                sToast.setDuration(duration);
                
                // 动画处理 
                if (sAnimator != null && sAnimator.isRunning()) {
                    sAnimator.cancel();
                }
                if (sAnimator == null) {
                    // 定义ObjectAnimator对象，第一个参数传入要操作的视图，第二个参数传入要操作的属性名，第三个参数是一个可变参数列表。
                    sAnimator = ObjectAnimator.ofFloat(sTextView, "scaleX", 1.0f, 1.1f, 0.9f, 1.0f);
                    // A repeat count of 5 means six passes of 1.0 to 1.1 to 0.9 to 1.0, at 100 ms
                    // each, for about 600 ms of pulsing.
                    sAnimator.setRepeatCount(5);
                    sAnimator.setDuration(100);
                } else {
                    // The animator is created once and pointed at the current text view on later
                    // calls.
                    sAnimator.setTarget(sTextView);
                }
                sAnimator.start();

                // The same Toast instance is reused for every message; only its text and duration
                // change.
                sToast.show();
            } else {
                // Fallback到系统Toast
                Toast.makeText(app, msg, duration).show();
            }
        } catch (Throwable e) {
            Logger.e("ToastUtils show failed:" + e.getMessage());
            // 尝试用系统 Toast 显示
            try {
                // Any failure in the custom path, including one during setup, falls back to a
                // system Toast. A failure there is dropped.
                Toast.makeText(app, msg, duration).show();
            } catch (Exception ex) {
                // 忽略
            }
        }
    }

    /**
     * Computes a horizontal adjustment in pixels from the navigation bar and status bar heights,
     * with a separate rule per device brand. getMetrics gives the app-visible size. getRealMetrics
     * later overwrites the same object with the full display size, so widthPixels must be read
     * before that call.
     */
    private static int offsetValue(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        defaultDisplay.getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        // 获取导航栏高度
        int resourceIdNVBAR = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int dimensionPixelSizeNVBAR = 0;
        if (resourceIdNVBAR > 0) {
            dimensionPixelSizeNVBAR = context.getResources().getDimensionPixelSize(resourceIdNVBAR);
        }

        // 获取状态栏高度
        int resourceIdSTATUS = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int dimensionPixelSizeSTATUS = 0;
        if (resourceIdSTATUS > 0) {
            dimensionPixelSizeSTATUS = context.getResources().getDimensionPixelSize(resourceIdSTATUS);
        }

        Logger.i("导航栏=" + dimensionPixelSizeNVBAR + ", 状态栏=" + dimensionPixelSizeSTATUS);

        defaultDisplay.getRealMetrics(displayMetrics);
        int widthPixels1 = displayMetrics.widthPixels;
        int heightPixels1 = displayMetrics.heightPixels;
        Logger.i("默认分辨率：" + widthPixels + ",  " + heightPixels);
        Logger.i("当前分辨率：" + widthPixels1 + ",  " + heightPixels1);
        Logger.i("品牌=" + android.os.Build.BRAND);
        if (android.os.Build.BRAND.equalsIgnoreCase("HONOR")) {
            return 0;
        } else if (android.os.Build.BRAND.equalsIgnoreCase("vivo")) {
            // For this brand, one exact app-visible width gets a positive offset of half the
            // status bar. Every other width shifts by minus the full status bar height.
            if (widthPixels == 1457) {
                return dimensionPixelSizeSTATUS / 2;
            } else {
                return -dimensionPixelSizeSTATUS;
            }
        } else if (android.os.Build.BRAND.equalsIgnoreCase("oppo")) {
            if (dimensionPixelSizeNVBAR < 100) {
                return -dimensionPixelSizeSTATUS;
            } else {
                return dimensionPixelSizeNVBAR - dimensionPixelSizeSTATUS;
            }
        } else if (android.os.Build.BRAND.equalsIgnoreCase("Xiaomi") || android.os.Build.BRAND.equalsIgnoreCase("Redmi")) {
            if (dimensionPixelSizeNVBAR < 100) {
                return 0;
            } else {
                return dimensionPixelSizeNVBAR;
            }
        } else if (android.os.Build.BRAND.equalsIgnoreCase("huawei")) {
            // Compares the gap between the real and app-visible widths with the status bar height.
            // When they are equal, the offset is minus the status bar height.
            if ((widthPixels1 - widthPixels) == dimensionPixelSizeSTATUS) {
                return -dimensionPixelSizeSTATUS;
            } else {
                return dimensionPixelSizeNVBAR - dimensionPixelSizeSTATUS;
            }
        } else {
            // Default case is nav bar minus status bar: 126 - 72 = 54, which the callers halve to
            // an x offset of 27.
            return dimensionPixelSizeNVBAR - dimensionPixelSizeSTATUS;
        }
    }
    
    /**
     * 获取底部偏移像素值
     * @param context 上下文
     * @param orientation 屏幕方向
     * @return 偏移像素值
     */
    private static int getBottomOffsetPx(Context context, int orientation) {
        // 增加底部留白，默认 32dp，横屏 12dp
        int contentMarginBottomDp = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 12 : 32;
        // Rounds dp to px: in portrait at density 3.0, 32 * 3 + 0.5 = 96.5, so 96. Landscape gives
        // 36.
        int yOffset = (int) (context.getResources().getDisplayMetrics().density * contentMarginBottomDp + 0.5f);

        // 如果检测到导航栏高度，额外叠加一次
        int navId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int navBarH = 0;
        if (navId > 0) {
            navBarH = context.getResources().getDimensionPixelSize(navId);
        }
        // The navigation bar height is added whenever the resource exists, for example 96 + 126 =
        // 222 px. Callers pass this as the y offset with TOP gravity.
        yOffset = yOffset + navBarH;
        return yOffset;
    }
}
