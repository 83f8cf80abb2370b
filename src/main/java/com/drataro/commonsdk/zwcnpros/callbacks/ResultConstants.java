/*
 * Shared integer result codes, where zero means success and the others name kinds of failure.
 */
package com.drataro.commonsdk.zwcnpros.callbacks;

public class ResultConstants {
    public static final int SUCCEEDED_CODE = 0;
    public static final int CANCELLED_FAILED_CODE = 102;
    public static final int UNKNOWN_FAILED_CODE = 103;
    public static final int JSON_PARSE_FAILED_CODE = 104;
}
