/*
 * Outcome of an in-app store review request.
 */
package com.dalmevia.kds.core.listener;

public interface IReviewListener {

    void OnReviewCompleteListener(boolean isSuccessful);
}
