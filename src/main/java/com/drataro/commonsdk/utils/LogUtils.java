/*
 * Wraps Logger so the debug and info calls check the static Logger.isDebug flag at call time, and
 * setDebug changes that flag for every later call.
 */
package com.drataro.commonsdk.utils;

/**
 * 日志工具类：经 Logger 输出；关闭调试后 d 和 i 不再输出，e 始终输出
 */
public class LogUtils {

    public static void setDebug(boolean debug) {
        Logger.isDebug = debug;
    }

    public static void d(String msg) {
        if (Logger.isDebug) Logger.d(msg);
    }

    public static void d(String tag, String msg) {
        if (Logger.isDebug) Logger.d(tag, msg);
    }

    public static void i(String msg) {
        if (Logger.isDebug) Logger.i(msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
