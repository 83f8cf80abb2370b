/*
 * Stand-in for the WindMill/ToBid ad SDK's two-way answer callback (com.velrilio.sdk.common.function).
 */
package com.velrilio.sdk.common.function;

public interface Result<S, F> {
    void onSuccess(S value);

    void onFail(F error);
}
