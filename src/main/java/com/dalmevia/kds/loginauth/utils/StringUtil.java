package com.dalmevia.kds.loginauth.utils;

import android.text.TextUtils;

/**
 * Checks on the text the login dialogs read.
 */
public class StringUtil {

    /** A mainland mobile number: 11 digits starting with 1 and a second digit 3 to 9. */
    public static boolean isMobileNumber(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
    }
}
