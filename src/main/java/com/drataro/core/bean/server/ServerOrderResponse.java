/*
 * Order creation reply extending BaseResult whose data carries the new order id and the payment
 * parameters as one unparsed string. Lombok supplies setters and toString.
 */
package com.drataro.core.bean.server;

import com.drataro.commonsdk.net.BaseResult;

@lombok.Setter
@lombok.ToString
public class ServerOrderResponse extends BaseResult {
    private ServerOrderData data;

    public ServerOrderData getData() {
        return data;
    }

    @lombok.Setter
    @lombok.ToString
    public static class ServerOrderData {
        private String orderId;
        //支付参数
        private String payParam;

        public String getOrderId() {
            return orderId;
        }

        public String getPayParam() {
            return payParam;
        }
    }
}
