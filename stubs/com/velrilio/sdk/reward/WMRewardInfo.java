/*
 * Stand-in for the WindMill/ToBid ad SDK's reward description (com.velrilio.sdk.reward).
 */
package com.velrilio.sdk.reward;

public class WMRewardInfo {
    private final boolean isReward;

    public WMRewardInfo(boolean isReward) {
        this.isReward = isReward;
    }

    @Override
    public String toString() {
        return "WMRewardInfo{isReward=" + isReward + "}";
    }
}
