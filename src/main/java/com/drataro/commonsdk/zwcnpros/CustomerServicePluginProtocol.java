/*
 * Abstract contract for a customer-service plugin. It opens a help screen, sets or clears the
 * current user's information, and accepts a push token. Unread message counts flow back through a
 * listener the caller registers, and a concrete plugin must supply every method.
 */
package com.drataro.commonsdk.zwcnpros;

import com.drataro.commonsdk.zwcnpros.listeners.UnreadMessageCountListener;
import com.drataro.commonsdk.zwcnpros.models.UserAccountInfo;

import java.util.HashMap;

public abstract class CustomerServicePluginProtocol extends BasePluginProtocol {
    /**
     * 打开帮助中心
     * @param hashMap       拓展参数
     */
    public abstract void showCustomerServiceHelpUI(HashMap<String, Object> hashMap);

    /**
     * 重置用户信息
     */
    public abstract void resetUserInfo();


    /**
     * 更新用户信息
     * @param userInfo 用户信息
     */
    public abstract void updateUserInfo(UserAccountInfo userInfo);

    /**
     * 设置未读消息数监听
     * @param unreadMessageCountListener 未读消息数监听
     */
    public abstract void setUnreadMessageCountListener(UnreadMessageCountListener unreadMessageCountListener);

    /**
     * 设置推送token
     * @param pushToken pushToken
     */
    public abstract void setPushToken(String pushToken);

}
