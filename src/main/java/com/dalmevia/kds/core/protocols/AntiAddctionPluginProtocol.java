/*
 * What the anti-addiction plug-in offers: heartbeat listener, age and payment checks, payment
 * recording and the age-tip overlay.
 */
package com.dalmevia.kds.core.protocols;

import android.app.Activity;

import com.dalmevia.kds.core.antiaddct.AntiAddctListener;

public interface AntiAddctionPluginProtocol {

    void setHeartCallback(AntiAddctListener listener);

    void antiaddictCheck(Activity activity, AntiAddctListener listener, String payNum);

    void paycheck(String preAmount, AntiAddctListener listener);

    void AddPayNum(String payNum);

    void HideAgeTips();

    void ShowAgeTips(Activity activity, int gravity, int marginX, int marginY, int width, int height, String background);
}
