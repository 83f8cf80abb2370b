/*
 * Prefixes each message with its tag and '#', e.g. d("FFUtils","x") sends "FFUtils#x" to
 * PlainLogger at that level.
 */
package com.dalmevia.kds.core.utils;

public class LogUtil {

    public static void d(String tag,String msg){
        PlainLogger.d(tag+"#"+msg);
    }

    public static void i(String tag,String msg){
        PlainLogger.i(tag+"#"+msg);
    }

    public static void w(String tag,String msg){
        PlainLogger.w(tag+"#"+msg);
    }

    public static void e(String tag,String msg){
        PlainLogger.e(tag+"#"+msg);
    }
}
