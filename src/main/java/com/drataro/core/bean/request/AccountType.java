/*
 * The login types: each pairs the numeric code (the plugin's myUniqueId, the server's
 * loginTypeNumber, the last digit group of appId) with the name sent as loginType and used as the
 * tracking source. The codes are the ones the CPS stack uses (FFType).
 */
package com.drataro.core.bean.request;

public enum AccountType {

    TYPE_AUTO(0, "auto"),

    TYPE_GUEST(1, "guest"),

    TYPE_QQ(17, "qq"),

    TYPE_PHONE(101, "phone"),

    /**
     * Returned by getByCode for a code no type has, so callers can always read a name.
     */
    TYPE_UNKNOWN(-1, "unknown");

    private final int code;
    private final String value;

    AccountType(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public static AccountType getByCode(int code) {
        for (AccountType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return TYPE_UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
