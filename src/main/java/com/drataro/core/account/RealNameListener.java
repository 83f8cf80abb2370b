/*
 * Receives the outcome of a real-name check, either an int action or a failure message.
 */
package com.drataro.core.account;

public interface RealNameListener {

    /**
     * 实名认证成功
     * @param action 认证结果
     */
    void onRealNameSuccess(int action);

    /**
     * 实名认证失败
     * @param msg 原因
     */
    void onRealNameFailed(String msg);
}
