/*
 * Maps numeric payment result codes to enum constants carrying a Chinese description. It also
 * resolves a code or a description back to a constant, falling back to UNKNOW when nothing
 * matches.
 */
package com.drataro.core.track;

public enum PaymentErrorCode {
    SUCCESS(0,"支付成功"),

    CANCEL(-1,"用户取消支付"),

    CREATE_INVALID_PARAMS(-2, "创建订单参数解析异常"),

    CREATE_FAILED(-3, "创建订单失败"),

    CHANNEL_PAY_FAILED(-4, "渠道支付失败"),

    CHANNEL_PAY_INVALID_PARAMS(-5, "渠道支付参数错误"),

    CHECK_INVALID_PARAMS(-7, "订单查询参数解析异常"),

    CHECK_FAILED(-8, "订单查询失败"),

    CHECK_RESULT_FAILED(-9, "支付未完成"),

    UNKNOW(-100, "未知错误")
    ;

    private int code;
    private String value;

    PaymentErrorCode(int code, String value) {
        this.code = code;
        this.value = value;
    }

    PaymentErrorCode(String value) {
        this.value = value;
    }


    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCode() {
        return code;
    }


    /**
     * Scans the constants in declaration order and returns the first whose code equals the
     * argument; for example -8 gives CHECK_FAILED, while 5 or any other unlisted code gives
     * UNKNOW.
     */
    public static PaymentErrorCode getByCode(int code) {
        for (PaymentErrorCode e : PaymentErrorCode.values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOW;
    }

    /**
     * Matches against toString(), which returns the description text rather than the constant
     * name, so getByValue("CHECK_FAILED") yields UNKNOW; a null argument also yields UNKNOW.
     */
    public static PaymentErrorCode getByValue(String value) {
        for (PaymentErrorCode e : PaymentErrorCode.values()) {
            if (e.toString().equalsIgnoreCase(value)) {
                return e;
            }
        }
        return UNKNOW;
    }

    @Override
    public String toString() {
        return this.value;
    }


}
