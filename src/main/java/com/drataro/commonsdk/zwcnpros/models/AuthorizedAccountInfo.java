/*
 * Lombok generates a setter for every field; the strings start empty rather than null, so a getter
 * returns "" for any field that was never set.
 */
package com.drataro.commonsdk.zwcnpros.models;

/**
 * 三方账号授权结果：账号类型，以及平台给出的 id、昵称、头像、token 或授权 code
 */
@lombok.Setter
public class AuthorizedAccountInfo {
    private int type;
    private String id = "";
    private String name = "";
    private String avatar = "";
    private String token = "";
    private String code = "";

    public AuthorizedAccountInfo(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public String getCode() {
        return code;
    }
}
