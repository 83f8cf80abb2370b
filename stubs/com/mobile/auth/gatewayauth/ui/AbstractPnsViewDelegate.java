/*
 * Stand-in for Aliyun one-key login's AbstractPnsViewDelegate (com.mobile.auth.gatewayauth.ui):
 * told when a custom layout registered on the authorization page has been inflated.
 */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    public abstract void onViewCreated(View view);
}
