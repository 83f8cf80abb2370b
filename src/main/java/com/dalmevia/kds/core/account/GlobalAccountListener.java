/*
 * Every account result the SDK reports: login and switch (from AccountListener), reset, bind and
 * unbind, plus the store review result.
 */
package com.dalmevia.kds.core.account;

import com.dalmevia.kds.core.listener.IReviewListener;

public interface GlobalAccountListener extends AccountListener, IReviewListener {

    void onResetFinish(int code, String message, FFUserInfo userInfo);

    void onBindFinish(int code, String message, FFUserInfo userInfo);

    void onUnbindFinish(int code, String message, FFUserInfo userInfo);
}
