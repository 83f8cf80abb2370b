/*
 * Stand-in for the WindMill/ToBid ad SDK's rewarded-ad request (com.velrilio.sdk.reward): the
 * placement, the user and extra options.
 */
package com.velrilio.sdk.reward;

import java.util.Map;

public class WMRewardAdRequest {
    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;

    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }
}
