/*
 * Lists result outcomes for success, payment and account login, each declared with a numeric code
 * and a message.
 */
package com.drataro.commonsdk.data;

public enum ErrorConstants {
    SUCCESS(0, "success"),

    PAY_CANCELED(200001, "pay cancelled"),
    PAY_FAILED(200002, "pay failed"),

    ACCOUNT_LOGIN_CANCELED(100001, ""),
    ACCOUNT_LOGIN_FAILED(100002, ""),
    ;

    ErrorConstants(int code, String message) {
    }

}
