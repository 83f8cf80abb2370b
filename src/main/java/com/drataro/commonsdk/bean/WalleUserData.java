/*
 * Holds one platform bound to an account; Lombok generates the setters and toString, and of the
 * four fields only type has a hand-written getter.
 */
package com.drataro.commonsdk.bean;

/**
 * 账号绑定的一个三方平台：登录类型编号与名称、openId、邮箱
 */
@lombok.Setter
@lombok.ToString
public class WalleUserData {
    private int type;
    private String socialName;
    private String openId;
    private String email;

    public int getType() {
        return type;
    }
}
