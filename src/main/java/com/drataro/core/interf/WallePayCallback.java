package com.drataro.core.interf;

import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;

import java.util.List;

/**
 * 支付回调
 */
public interface WallePayCallback {
    /**
     * 启动支付流程后的回调，仅表明是否调起支付成功
     *
     * @param code 0 = 调起支付接口成功
     * @param msg  提示
     */
    void onPayFinish(int code, String msg, WalleOrderInfo orderInfo);

    /**
     * 获取商品信息后的回调，商品信息完整数据参照WallePayInfo
     */
    void onLocalizedProducts(int code, String msg, List<WallePayInfo> payInfo);
}
