/*
 * Result of a third-party sign-in: code 0 with the social user on success.
 */
package com.dalmevia.kds.core.social;

public interface FFSocialAuthListener {

    void onAuthFinish(int code, String message, FFSocialUser user);
}
