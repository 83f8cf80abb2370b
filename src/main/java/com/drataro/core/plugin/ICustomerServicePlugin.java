/*
 * Contract for a customer-service module: opening the service from a named entry, starting
 * unread-message polling, and setting or clearing user info passed as one string.
 */
package com.drataro.core.plugin;

import com.drataro.core.base.IBasePlugin;

public interface ICustomerServicePlugin extends IBasePlugin {

    /***
     * 显示客服
     * @param pEntry 入口
     */
    void showCustomerService(String pEntry);

    /**
     * 开启未读消息轮询
     *
     */
    void startUnreadMessageCountPolling();

    /**
     * 更新用户信息
     */
    void updateUserInfo(String pUserInfo);
    /**
     * 注销客服信息
     *
     */
    void resetUserInfo();
}
