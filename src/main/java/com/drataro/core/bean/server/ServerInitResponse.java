/*
 * Init reply extending BaseResult whose data holds session details: session id and key, key id, a
 * timestamp, an expiry and a risk score. Lombok supplies setters and toString, getters are
 * hand-written, and absent fields stay null or zero.
 */
package com.drataro.core.bean.server;

import com.drataro.commonsdk.net.BaseResult;

@lombok.Setter
@lombok.ToString
public class ServerInitResponse extends BaseResult{
    private ServerInitData data;

    public ServerInitData getData(){
        return data;
    }

    @lombok.Setter
    @lombok.ToString
    public static class ServerInitData extends BaseResult{
        private String sessionId;
        private String sessionKey;
        private long timestamp;
        private String keyId;
        private long expireAt;
        private int riskScore;

        public String getSessionId(){
            return sessionId;
        }

        public String getSessionKey(){
            return sessionKey;
        }

        public long getTimestamp(){
            return timestamp;
        }

        public String getKeyId(){
            return keyId;
        }

        public long getExpireAt(){
            return expireAt;
        }

        public int getRiskScore(){
            return riskScore;
        }
    }
}
