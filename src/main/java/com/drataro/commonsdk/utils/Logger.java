/*
 * Static logging front end over android.util.Log. Each level method maps to a numeric level from 1
 * to 5 and passes through log. Messages of up to 2000 characters are printed directly, and longer
 * ones go to splitsStr to be printed in pieces under the same tag. The two-argument d, i, w and e
 * methods prefix the tag with "walleSdk#", while two-argument v uses the given tag unchanged.
 */
package com.drataro.commonsdk.utils;

import android.app.Application;
import android.util.Log;

public class Logger {

    private static final String TAG = "walleSdk";
    public static boolean isDebug = true;
    //打印的字符串最大长度
    private static final int MAX_STR_LENGTH = 2000;

    /**
     * 初始化logger
     * @param app
     */
    public static void init(Application app) {
    }


    public static void v(String msg) {
        log(1,TAG,msg);
    }
    public static void v(String tag,String msg) {
        log(1, tag,msg);
    }

    public static void d(String msg) {
        log(2, TAG,msg);
    }

    public static void d(String tag,String msg) {
        log(2, TAG+"#"+tag,msg);
    }

    public static void i(String msg) {
        log(3, TAG,msg);
    }

    public static void i(String tag, String msg) {
        log(3, TAG + "#" + tag,msg);
    }

    public static void w(String msg) {
        log(4, TAG,msg);
    }

    public static void w(String tag, String msg) {
        log(4, TAG + "#" + tag,msg);
    }

    public static void e(String msg) {
        log(5, TAG,msg);
    }
    public static void e(String tag, String msg) {
        log(5, TAG + "#" + tag,msg);
    }

    /**
     * msg must not be null, because its length is read first.
     */
    private static void log(int level,String tag,String msg){
        if (msg.length()>MAX_STR_LENGTH){
            splitsStr(level,tag,msg);
        }else {
            printLog(level,tag,msg);
        }
    }

    // level：1=verbose，2=debug，3=info，4=warn，5=error，其他=assert
    public static void printLog(int level, String tag,String msg) {
        // Levels outside 1 to 5 fall through to Log.ASSERT.
        switch (level) {
            case 1:
                Log.v(tag, msg);
                break;
            case 2:
                Log.d(tag, msg);
                break;
            case 3:
                Log.i(tag, msg);
                break;
            case 4:
                Log.w(tag, msg);
                break;
            case 5:
                Log.e(tag, msg);
                break;
            default:
                Log.println(Log.ASSERT,tag,msg);
        }

    }


    private static void splitsStr(int level,String tag,String msg){
        int msgLength = msg.length();
        int index = 0;
        while (index < msgLength) {
            String subStr;
            // The length check stops one character short of the end. For example, a 4500-character
            // message prints as chunks 0 to 2000, 2000 to 4000, then the last 500 characters.
            if (msg.substring(index, msgLength - 1).length() > MAX_STR_LENGTH) {
                int subMaxLen = index + MAX_STR_LENGTH;
                subStr = msg.substring(index, subMaxLen);
                index += MAX_STR_LENGTH;
            } else {
                subStr = msg.substring(index);
                index = msgLength;
            }
            printLog(level,tag,subStr);
        }
    }

}
