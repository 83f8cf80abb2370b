/*
 * Text for the error codes an account request can end with.
 */
package com.dalmevia.kds.global.util;

import android.content.Context;

public class FFMessage {

    public static String getErrorMsg(Context context, int code) {
        switch (code) {
            case 10000:
                return "Http connect error";
            case 20011:
                return "Invalid server response";
            default:
                return "Account request failed, code: " + code;
        }
    }
}
