/*
 * Maps numeric payment result codes to named outcomes and short English messages. PayServiceImpl
 * reports with these codes and also passes server codes through unchanged. Lookup and formatting
 * go through the static helpers below.
 */
package com.drataro.core.pay;

public enum PayError {
    /**
     * Code 0 is the only one the validation methods hand out as a full success.
     */
    SUCCESS(0, ""),

    /**
     * Returned by validatePayDomestic when the server reports the order status as "pending".
     */
    COMMON_PENDING(1, "The order is pending"),

    COMMON_ERROR(-1, "Pay failed"),

    COMMON_CREATE_ORDER_FAILED(-2, "Order create failed"),

    COMMON_VALIDATE_ERROR(-3, "Order validate failed"),

    GOOGLE_SERVER_ERROR(500, "Server Error"),

    GOOGLE_NET_ERROR(10000, "Network error"),

    GOOGLE_SAVE_ERROR(10001, "insert order in database failed"),

    GOOGLE_INVALID_USER(21001, "User not login or enter server"),

    //Google play返回错误码 - Google play error code
    GOOGLE_DISCONNECTED(52001, "Google service disconnected"),

    GOOGLE_CANCEL(52002, "Google pay cancel"),

    GOOGLE_NOT_FOUND(52003, "Product not found"),

    GOOGLE_OWNED(52004, "Product is already owned"),

    GOOGLE_ERROR(52005, "Other errors"),

    GOOGLE_PENDING(52006, "Purchase state is pending"),

    GOOGLE_CREATE_ORDER_FAILED(52007, "Create order failed"),

    GOOGLE_IS_PAYING(200108, "User is making a payment"),

    /**
     * Both this code and GOOGLE_REWARD_GRANTED are treated as success by both validation methods
     * in PayServiceImpl.
     */
    GOOGLE_VERIFIED(98002, "Order has been verified"),

    GOOGLE_REWARD_GRANTED(98003, "Order has been rewarded"),

    GOOGLE_INVALID_ORDER(30006, "Invalid order"),

    /**
     * Shares 30006 with GOOGLE_INVALID_ORDER, so getMsgByCode(30006) always returns
     * GOOGLE_INVALID_ORDER, the earlier declaration.
     */
    GOOGLE_VERIFY_FAILED(30006, "Order verification failed"),

    //微信支付  - wechat pay
    WECHAT_CANCEL(200202, "WeChat pay cancel"),

    WECHAT_INIT_FAILED(200203, "WeChat init failed"),

    WECHAT_OTHER_FAILED(200209, "WeChat other error"),

    //支付宝  - alipay
    ALIPAY_CANCEL(200301, "Alipay pay cancel"),

    ALIPAY_CREATE_ORDER_FAILED(200302, "Alipay create order failed"),

    ALIPAY_OTHER_FAILED(200303, "Alipay other error"),

    ALIPAY_ANTI_FAILED(200309, "Alipay anti failed"),
    ;

    PayError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Linear search over values() in declaration order that returns the first match. Any unlisted
     * code, such as 42, falls back to COMMON_ERROR instead of returning null.
     */
    static public PayError getMsgByCode(int code) {
        for (PayError e : PayError.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return COMMON_ERROR;
    }

    static public String getString(int code, String message) {
        return code + ", " + message;
    }

    /**
     * Concatenates the enum constant itself, and since toString is not overridden this prints its
     * name. For example, 52002 gives "52002, GOOGLE_CANCEL", and an unknown code gives "…,
     * COMMON_ERROR".
     */
    static public String getString(int code) {
        return code + ", " + getMsgByCode(code);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    private final int code;
    private final String message;
}
