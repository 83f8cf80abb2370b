package com.drataro.core.interf;

import com.drataro.core.bean.server.WalleInitResult;

/**
 * sdk 系统方法回调, 非登录、支付等业务相关接口
 */
public interface WalleSystemCallback {
    /**
     * 退出游戏拦截回调，若无法处理退出则使用默认方法操作退出
     */
    void onExitSuccess();

    /**
     * 游戏退出, 比如brand帐号提供的游戏退出界面
     */
    void onCustomExit();

    /**
     * 初始化 sdk 流程完成
     */
    void onInitSuccess(WalleInitResult result);

    /**
     * 自解压包更新回调
     *
     * @param state 更新状态
     */
    void onUpdate(String state);
}
