/*
 * Stand-in for the QQ SDK's Constants (com.tencent.connect.common): the login parameter keys and
 * the request code of the login answer.
 */
package com.tencent.connect.common;

public final class Constants {

    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "qrcode";
    public static final String KEY_RESTORE_LANDSCAPE = "key_restore_landscape";
    public static final int REQUEST_LOGIN = 11101;

    private Constants() {
    }
}
