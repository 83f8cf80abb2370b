/*
 * One null-safe check that a string has at least one character.
 */
package com.drataro.commonsdk.common;

public class StringUtils {

    public static boolean isNotNullAndNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
