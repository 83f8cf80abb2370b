/*
 * Stand-in for Aliyun one-key login's AuthUIControlClickListener (com.mobile.auth.gatewayauth):
 * receives click codes from the authorization page.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonString);
}
