/*
 * Single callback that delivers a store review result as a string.
 */
package com.drataro.core.interf;

public interface WalleStoreViewCallback {
    void onStoreReviewResult(String result);
}
