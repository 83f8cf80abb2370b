/*
 * What an account plugin hands over after a third-party sign-in: the login type code and name and
 * the token it got, plus whether the login binds to the current account. Gson turns its fields
 * into the body of the server's login validation, which adds the game and device fields.
 */
package com.drataro.core.bean.server;

@lombok.Setter
@lombok.ToString
public class ServerValidateLoginRequest {
    private int type;

    private String loginType;

    private String accessToken;

    private boolean bindFlag;

    public int getType() {
        return this.type;
    }

    public boolean isBindFlag() {
        return this.bindFlag;
    }
}
