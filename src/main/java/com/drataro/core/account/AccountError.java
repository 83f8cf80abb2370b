/*
 * Lists the account service's errors, each pairing a numeric code with an English message, with
 * codes grouped by login provider into separate ranges. Looking up a code scans every constant and
 * falls back to COMMON_FAILED when nothing matches. The getString helpers format a code and a
 * message as "code, message".
 */
package com.drataro.core.account;

/**
 * 账户服务的错误码
 */
public enum AccountError {

    /**************************** 公用错误码 ****************************/
    /**
     * 成功
     */
    SUCCESS(0, ""),

    /**
     * 操作失败
     */
    COMMON_FAILED(100001, "Login failed"),

    /**
     * 插件未加载
     */
    COMMON_PLUGIN_ERROR(100002, "The plugin is not initialized"),

    /**
     * 数据解析异常
     */
    COMMON_PARSE_JSON_ERROR(100003, "Data parsing exception"),

    /**************************** Google登录的错误码，范围为： [100201 ~ 100299] ****************************/

    /**
     * Google登录-用户取消
     */
    GOOGLE_LOGIN_CANCEL(100201, "Google login cancel"),

    /**
     * Google登录-登录失败
     */
    GOOGLE_LOGIN_FAILED(100202, "Google login failed"),

    /**
     * Google登录-服务初始化失败
     */
    GOOGLE_SERVICE_ERROR(100203, "Google service init error"),

    /**
     * Google登录-密码错误
     */
    GOOGLE_PASSWORD_ERROR(100204, "Google password error"),

    /**************************** Google登出的错误码，范围为： [130201 ~ 130299] ****************************/

    /**
     * Google登出失败
     */
    GOOGLE_LOGOUT_FAILED(130201, "Google logout failed"),

    /**************************** OneKey登录的错误码，范围为： [101001 ~ 101099] ****************************/

    /**
     * OneKey登录-用户取消
     */
    ONEKEY_LOGIN_CANCEL(101001, "AliYun oneKey login cancel"),

    /**
     * OneKey登录-登录失败
     */
    ONEKEY_LOGIN_FAILED(101002, "AliYun oneKey login failed"),

    /**************************** 微信登录的错误码，范围为： [101201 ~ 101299] ****************************/

    /**
     * 微信登录取消
     */
    WECHAT_LOGIN_CANCEL(101201, "WeChat login cancel"),

    /**
     * 微信登录失败
     */
    WECHAT_LOGIN_FAILED(101202, "WeChat login failed"),

    /**************************** 手机登录的错误码，范围为： [101101 ~ 101199] ****************************/
    /**
     * 手机号-登录失败
     */
    PHONE_LOGIN_FAILED(101101, "Phone login failed"),

    /**************************** QQ登录的错误码，范围为： [101301 ~ 101399] ****************************/

    /**
     * QQ登录取消
     */
    QQ_LOGIN_CANCEL(101301, "QQ login cancel"),

    /**
     * QQ登录失败
     */
    QQ_LOGIN_FAILED(101302, "QQ login failed")


    ;

    /**
     * The code and message are fixed for each constant; SUCCESS carries an empty message.
     */
    private final int code;
    private final String message;

    public int getCode() {
        return code;
    }
    public String getMessage() {
        return message;
    }
    AccountError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Linear search over values(), so if two constants shared a code the first one declared would
     * win. An unmatched code such as 999 yields COMMON_FAILED rather than null.
     */
    public static AccountError getMsgByCode(int code) {
        for (AccountError v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return COMMON_FAILED;
    }

    /**
     * Example: getString(100201, "cancel") gives "100201, cancel".
     */
    public static String getString(int errorCode, String message) {
        return errorCode + ", " + message;
    }

    /**
     * The concatenation uses the constant's toString, which this enum does not override, so it
     * yields the constant's name. getString(100201) gives "100201, GOOGLE_LOGIN_CANCEL", and an
     * unknown code such as 5 gives "5, COMMON_FAILED", not the message text.
     */
    public static String getString(int errorCode) {
        return errorCode + ", " + getMsgByCode(errorCode);
    }

}
