/*
 * Writes messages to android.util.Log under the WSDK# tag at one of four levels; i, d, w and e all
 * pass through log.
 */
package com.dalmevia.kds.core.utils;

import android.text.TextUtils;
import android.util.Log;

public class PlainLogger {

    /**
     * 日志输出级别
     */
    private enum LEVEL {
        INFO, DEBUG, WARNING, ERROR
    }

    private static final String TAG = "WSDK#";


    public static void i(String msg) {
        log(msg, LEVEL.INFO);
    }

    public static void d(String msg) {
        log(msg, LEVEL.DEBUG);
    }

    public static void w(String msg) {
        log(msg, LEVEL.WARNING);
    }

    public static void e(String msg) {
        log(msg, LEVEL.ERROR);
    }


    /**
     * Null and empty messages are dropped, and longer ones are cut to their first 1024 characters,
     * so a 1500-character message logs only 1024. Any Throwable from logging is swallowed, so
     * callers never see one.
     */
    private static void log(String msg, LEVEL level) {
        try {
            if (null == msg) {
                return;
            }

            if (TextUtils.isEmpty(msg)) {
                return;
            }

            if (msg.length() > 1024) {
                msg = msg.substring(0, 1024);
            }

            switch (level) {
                case INFO: {
                    Log.i(TAG, msg);
                    break;
                }
                case DEBUG: {
                    Log.d(TAG, msg);
                    break;
                }
                case WARNING: {
                    Log.w(TAG, msg);
                    break;
                }
                case ERROR: {
                    Log.e(TAG, msg);
                    break;
                }

                default: {
                    break;
                }
            }
        } catch (Throwable throwable) {

        }
    }


}
