/*
 * Stand-in for the WindMill/ToBid ad SDK's age-restricted-user status (com.velrilio.sdk).
 */
package com.velrilio.sdk;

public enum WindMillUserAgeStatus {
    WindAgeRestrictedStatusNO
}
