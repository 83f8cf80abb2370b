/*
 * Anti-addiction results for the game: payCheck answers through onPayCheckCallback with a code
 * (0 lets the payment go ahead) and a message.
 */
package com.drataro.commonsdk.listener;

public interface WalleAntiAddictListener {

    void onPayCheckCallback(int code, String msg);
}
