/*
 * Stand-in for Aliyun one-key login's AuthRegisterXmlConfig (com.mobile.auth.gatewayauth): a
 * custom layout for the authorization page. The stand-in shows no page, so it keeps nothing.
 */
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {

    private AuthRegisterXmlConfig() {
    }

    public static class Builder {
        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig();
        }
    }
}
