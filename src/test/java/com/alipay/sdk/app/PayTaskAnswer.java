/*
 * Test side of the Alipay stand-in: sets the answer payV2 gives (paid 9000 or cancelled 6001).
 */
package com.alipay.sdk.app;

public final class PayTaskAnswer {
    public static void paid(boolean paid) {
        PayTask.resultStatus = paid ? "9000" : "6001";
    }
}
