/*
 * Stand-in for Aliyun one-key login's PnsReporter (com.mobile.auth.gatewayauth): the SDK's log
 * switch; the stand-in writes no logs of its own.
 */
package com.mobile.auth.gatewayauth;

public class PnsReporter {

    public void setLoggerEnable(boolean enable) {
    }
}
