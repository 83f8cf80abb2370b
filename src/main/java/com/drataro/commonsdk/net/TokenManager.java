/*
 * Persists an access token, a refresh token and an absolute expiry time through SPUtils under
 * fixed keys, behind a lazily created singleton. The object itself holds no token state, so every
 * read goes to SPUtils.
 */
package com.drataro.commonsdk.net;

import com.drataro.commonsdk.utils.SPUtils;

public class TokenManager {
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRE_TIME = "expire_time";

    private static volatile TokenManager instance;

    public static TokenManager getInstance() {
        if (instance==null){
            synchronized (TokenManager.class){
                if (instance==null){
                    instance =new TokenManager();
                }
            }
        }
        return instance;
    }

    // 保存Token及过期时间（单位：毫秒）
    public void saveToken(String accessToken,String refreshToken, long expireTime) {
        SPUtils.getInstance().putString(KEY_ACCESS_TOKEN, accessToken);
        SPUtils.getInstance().putString(KEY_REFRESH_TOKEN, refreshToken);
        SPUtils.getInstance().putLong(KEY_EXPIRE_TIME, expireTime);
    }

    // 获取有效Token
    public String getValidToken() {
        // Returns the stored token even when isTokenExpired is true, and null when none is saved.
        return SPUtils.getInstance().getString(KEY_ACCESS_TOKEN, null);
    }

    // 获取刷新Token
    public String getRefreshToken() {
        return SPUtils.getInstance().getString(KEY_REFRESH_TOKEN, null);
    }

    // 检查Token是否已过期
    public boolean isTokenExpired() {
        // Expiry is an absolute epoch time in milliseconds, so with nothing stored the default 0
        // reports expired. For example, saving now + 3600000 reads false for one hour.
        long expireTime = SPUtils.getInstance().getLong(KEY_EXPIRE_TIME, 0);
        return System.currentTimeMillis() >= expireTime;
    }

    // 清除Token信息
    public void clearToken() {
        SPUtils.getInstance().remove(KEY_ACCESS_TOKEN);
        SPUtils.getInstance().remove(KEY_REFRESH_TOKEN);
        SPUtils.getInstance().remove(KEY_EXPIRE_TIME);
    }
}
