/*
 * Keeps the Application in a volatile static field so every thread sees the latest value.
 */
package com.drataro.commonsdk.utils;

import android.app.Application;

/**
 * 持有 Application；未调用 init 时（如 CPS 启动路径）取当前进程的 Application
 */
public class AppUtils {
    private static volatile Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        if (sApp == null) {
            // Falls back to the hidden ActivityThread.currentApplication through reflection and
            // caches the result; if that fails getApp returns null.
            try {
                sApp = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Throwable ignored) {
            }
        }
        return sApp;
    }
}
