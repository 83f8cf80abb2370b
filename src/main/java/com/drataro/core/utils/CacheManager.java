/*
 * Holds the logged-in user, the channel verification result and the role in one shared map behind
 * a lazily created singleton, keyed by a private enum. Writes go through a single lock, while
 * reads hit the concurrent map directly. The user and verify getters return deepCopy results of
 * the cached objects and fall back to shared default instances when nothing is cached. isLoggedIn
 * and hasRole answer login and role state by whether their key is present.
 */
package com.drataro.core.utils;

import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.core.bean.server.ServerChannelVerifyResult;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 信息缓存管理器
 */
public class CacheManager {

    private static volatile CacheManager instance;
    private final ConcurrentHashMap<CacheKey, Object> cache = new ConcurrentHashMap<>();
    private final Object lock = new Object();
    /**
     * Shared defaults returned by the getters when nothing is cached; every such caller gets the
     * same instances, not copies.
     */
    private final static WalleUserInfo userInfo = new WalleUserInfo();
    private final static ServerChannelVerifyResult verifyResult = new ServerChannelVerifyResult();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    // 缓存键枚举
    private enum CacheKey {
        USER_INFO,          // 用户信息
        VERIFY_RESULT,      // 校验结果
        ROLE_INFO,         // 角色信息相关标记
        ORDER_INFO         // 订单信息
    }

    public void cacheUserInfo(WalleUserInfo userInfo) {
        // Passing null logs the user out by removing the entry, because ConcurrentHashMap rejects
        // null values.
        if (userInfo == null) {
            removeUserInfo();
            return;
        }
        synchronized (lock) {
            cache.put(CacheKey.USER_INFO, userInfo);
        }
    }

    public WalleUserInfo getUserInfo() {
        WalleUserInfo fromCache = (WalleUserInfo) cache.get(CacheKey.USER_INFO);
        return fromCache != null ? fromCache.deepCopy() : userInfo;
    }

    public void cacheChannelVerifyResult(ServerChannelVerifyResult result) {
        synchronized (lock) {
            cache.put(CacheKey.VERIFY_RESULT, result);
        }
    }

    public ServerChannelVerifyResult getChannelVerifyResult() {
        ServerChannelVerifyResult fromCache = (ServerChannelVerifyResult) cache.get(CacheKey.VERIFY_RESULT);
        return fromCache != null ? fromCache.deepCopy() : verifyResult;
    }

    public void cacheRoleInfo(WalleRoleInfo roleInfo) {
        synchronized (lock) {
            if (roleInfo == null) {
                cache.remove(CacheKey.ROLE_INFO);
            } else {
                cache.put(CacheKey.ROLE_INFO, roleInfo);
            }
        }
    }

    // 清除缓存方法
    public void removeUserInfo() {
        synchronized (lock) {
            cache.remove(CacheKey.USER_INFO);
        }
    }

    // 账号相关方法
    public boolean isLoggedIn() {
        // True only after a non-null user was cached and until removeUserInfo or clearAll runs.
        return cache.containsKey(CacheKey.USER_INFO);
    }

    // 角色相关方法
    public boolean hasRole() {
        return cache.containsKey(CacheKey.ROLE_INFO);
    }

    // 清除所有缓存
    public void clearAll() {
        synchronized (lock) {
            // Also drops the role and the verify result, so isLoggedIn and hasRole both become
            // false.
            cache.clear();
        }
    }
}
