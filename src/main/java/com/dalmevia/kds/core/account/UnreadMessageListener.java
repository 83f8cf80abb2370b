/*
 * Customer service unread message count.
 */
package com.dalmevia.kds.core.account;

public interface UnreadMessageListener {

    void onUnreadMessageCallback(int unreadMessageCount);
}
