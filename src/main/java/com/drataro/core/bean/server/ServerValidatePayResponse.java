/*
 * Payment validation reply extending BaseResult whose data describes one verified purchase: user
 * and role, order and product ids, amount, payload, status, channel and three timestamps. Lombok
 * supplies setters and toString, and the getters are written out by hand.
 */
package com.drataro.core.bean.server;

import com.drataro.commonsdk.net.BaseResult;

@lombok.Setter
@lombok.ToString
public class ServerValidatePayResponse extends BaseResult {
    /**
     * Package-private, so code in the same package can set it directly as well as through the
     * Lombok setter.
     */
    ServerValidatePayData data;

    public ServerValidatePayData getData() {
        return data;
    }

    @lombok.Setter
    @lombok.ToString
    public static class ServerValidatePayData {
        /**
         * All numeric fields are boxed, so each can be null when the server leaves it out; callers
         * that unbox them must check first.
         */
        private Long userId;
        private Long roleId;
        private String orderId;
        private String productId;
        private Double productAmount;
        private String realProductId;
        private String developerPayload;
        private String status;
        private String channel;
        /**
         * Kept as raw strings exactly as received; nothing here parses them into dates.
         */
        private String createDatetime;
        private String verifiedDatetime;
        private String consumedDatetime;

        public Long getUserId() {
            return userId;
        }

        public Long getRoleId() {
            return roleId;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getProductId() {
            return productId;
        }

        public Double getProductAmount() {
            return productAmount;
        }

        public String getRealProductId() {
            return realProductId;
        }

        public String getDeveloperPayload() {
            return developerPayload;
        }

        public String getStatus() {
            return status;
        }

        public String getChannel() {
            return channel;
        }

        public String getCreateDatetime() {
            return createDatetime;
        }

        public String getVerifiedDatetime() {
            return verifiedDatetime;
        }

        public String getConsumedDatetime() {
            return consumedDatetime;
        }

    }
}
