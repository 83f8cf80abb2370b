/*
 * Stand-in for the WindMill/ToBid ad SDK's plug-in event types (com.velrilio.sdk.host.internal.event).
 */
package com.velrilio.sdk.host.internal.event;

public enum EventType {
    LOAD_PLUGIN
}
