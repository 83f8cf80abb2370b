/*
 * Contract for the payment server steps. createOrder registers the order before the purchase, and
 * one of the two validate methods checks it afterwards. All three report through ResultCallback
 * instead of returning values.
 */
package com.drataro.core.pay;

import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.core.bean.request.PayType;

/**
 * In PayServiceImpl, the domestic check hands back the same order object, while the overseas check
 * hands back the raw server response text.
 */
public interface IPayService {
    /**
     * 发起支付前的创建订单
     * @param payInfo 订单的支付信息，位于 WallePayInfo 中
     * @param callback 创建成功/失败的结果回调
     */
    void createOrder(PayType payType, WallePayInfo payInfo, ResultCallback<WalleOrderInfo> callback);

    /**
     * 购买成功后客户端流程
     * @param payInfo 包含订单、商品信息
     * @param callback 校验成功/失败的结果回调
     */
    void validatePayDomestic(WalleOrderInfo payInfo, ResultCallback<WalleOrderInfo> callback);

    /**
     * 购买成功后服务端流程
     * @param payInfo 包含订单、商品信息
     * @param callback 校验成功/失败的结果回调
     */
    void validatePayOverseas(WalleOrderInfo payInfo, ResultCallback<String> callback);
}
