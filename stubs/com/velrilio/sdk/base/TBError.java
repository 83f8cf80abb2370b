/*
 * Stand-in for the WindMill/ToBid ad SDK's error constants (com.velrilio.sdk.base.TBError).
 */
package com.velrilio.sdk.base;

import com.velrilio.sdk.WindMillError;

public class TBError {
    public static final WindMillError ERROR_TOBID_INIT = new WindMillError(600000, "ToBid init failed: core not found");
}
