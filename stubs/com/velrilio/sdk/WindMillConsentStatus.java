/*
 * Stand-in for the WindMill/ToBid ad SDK's GDPR consent status (com.velrilio.sdk).
 */
package com.velrilio.sdk;

public enum WindMillConsentStatus {
    ACCEPT
}
