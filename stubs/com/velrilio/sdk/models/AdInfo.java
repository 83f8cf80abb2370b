/*
 * Stand-in for the WindMill/ToBid ad SDK's description of a shown ad (com.velrilio.sdk.models):
 * the ad network that served it and its placement.
 */
package com.velrilio.sdk.models;

public class AdInfo {
    private final int networkId;
    private final String placementId;

    public AdInfo(int networkId, String placementId) {
        this.networkId = networkId;
        this.placementId = placementId;
    }

    public int getNetworkId() {
        return networkId;
    }

    @Override
    public String toString() {
        return "AdInfo{networkId=" + networkId + ", placementId=" + placementId + "}";
    }
}
