/*
 * Callback that PassView invokes through inputFinish once all four boxes are filled.
 */
package com.dalmevia.kds.loginauth.view;

public interface OnPasswordInputFinish{
    void inputFinish();
    void onShow();

    void onHide();
}
