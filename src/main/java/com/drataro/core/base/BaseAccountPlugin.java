/*
 * Base of the account plugins, which supply login and logout. Switching and binding run the
 * plugin's own login again on the resumed game activity; a bind marks the request with bindFlag
 * while the caller handles it (the server reads the flag when the request is sent), then clears
 * it, since a plugin may reuse one request object for every login. Unbinding is not supported.
 */
package com.drataro.core.base;

import com.drataro.commonsdk.WalleSDKApplication;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.core.bean.server.ServerValidateLoginRequest;
import com.drataro.core.plugin.IAccountPlugin;

public abstract class BaseAccountPlugin extends BasePlugin implements IAccountPlugin {

    @Override
    public void switchAccount(int pPlatform, ResultCallback<ServerValidateLoginRequest> pCallback) {
        login(WalleSDKApplication.getCurrent(), pCallback);
    }

    @Override
    public void bindAccount(int pPlatform, ResultCallback<ServerValidateLoginRequest> pCallback) {
        login(WalleSDKApplication.getCurrent(), (code, msg, request) -> {
            request.setBindFlag(true);
            pCallback.callback(code, msg, request);
            request.setBindFlag(false);
        });
    }

    @Override
    public void unBindAccount(int pPlatform, StatusCallback pStatusCallback) {
        pStatusCallback.onFinished(false);
    }
}
