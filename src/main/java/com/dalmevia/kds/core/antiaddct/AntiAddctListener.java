/*
 * Anti-addiction results: heartbeat verdicts, the age check and the payment check, each as a code
 * and message.
 */
package com.dalmevia.kds.core.antiaddct;

public interface AntiAddctListener {

    void onHeartCallback(int code, String message);

    void onAntiaddictCheckCallback(int code, String message);

    void onPayCheckCallback(int code, String message);
}
