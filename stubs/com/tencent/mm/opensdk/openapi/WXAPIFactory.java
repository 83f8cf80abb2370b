/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.opensdk.openapi): creates an
 * IWXAPI that answers in place of the WeChat client. sendReq of a SendAuth.Req answers as after
 * the user agreed (errCode 0, a fresh random code, the request's state) and sendReq of a PayReq
 * answers unpaid (the user cancelled). The answer travels as Intent extras to
 * <app package>.wxapi.WXEntryActivity or <app package>.wxapi.WXPayEntryActivity, whose
 * handleIntent call reads it back and passes it to onResp.
 */
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.UUID;

public class WXAPIFactory {

    /** errCode of every pay answer; only a test in this package may set it to paid (ERR_OK). */
    static int payResultCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    private static final String EXTRA_AUTH = "_wxapi_auth";
    private static final String EXTRA_ERR_CODE = "_wxapi_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_transaction";
    private static final String EXTRA_CODE = "_wxapi_code";
    private static final String EXTRA_STATE = "_wxapi_state";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    private static final class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent().putExtra(EXTRA_TRANSACTION, req.transaction);
            String entry;
            if (req instanceof SendAuth.Req) {
                entry = ".wxapi.WXEntryActivity";
                intent.putExtra(EXTRA_AUTH, true)
                        .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                        .putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""))
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof PayReq) {
                entry = ".wxapi.WXPayEntryActivity";
                intent.putExtra(EXTRA_ERR_CODE, payResultCode);
            } else {
                return false;
            }
            String appPackage = context.getPackageName();
            intent.setComponent(new ComponentName(appPackage, appPackage + entry));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getBooleanExtra(EXTRA_AUTH, false)) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(EXTRA_CODE);
                authResp.state = intent.getStringExtra(EXTRA_STATE);
                resp = authResp;
            } else {
                resp = new BaseResp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
