/*
 * Reports a fixed base library version string, hard-coded in the method below.
 */
package com.dalmevia.kds.core.utils;

public class CorSdkUtil {

    public static String getBaseLibraryVersion() {
        return "2.11.5";
    }
}
