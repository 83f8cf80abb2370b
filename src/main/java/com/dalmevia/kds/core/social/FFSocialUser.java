/*
 * A third-party account as a sign-in returns it and as the server's bind infos list it: id, name,
 * email, avatar, the access token (or WeChat auth code) and the FFType login type.
 */
package com.dalmevia.kds.core.social;

import java.io.Serializable;

import org.json.JSONObject;

public class FFSocialUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id = "";
    public String name = "";
    public String email = "";
    public String avatar = "";
    public String token = "";
    public String code = "";
    public int type;

    /**
     * Errors are swallowed, so a failed put leaves the fields added before it.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("email", email);
            json.put("avatar", avatar);
            json.put("token", token);
            json.put("type", type);
        } catch (Throwable ignored) {
        }
        return json;
    }
}
