package com.drataro.commonsdk.zwcnpros.listeners;

/**
 * 未读消息数监听
 */
public interface UnreadMessageCountListener {

    /**
     * 返回当前未读消息个数
     *
     * @param count
     */
    void onCallback(int count);

}
