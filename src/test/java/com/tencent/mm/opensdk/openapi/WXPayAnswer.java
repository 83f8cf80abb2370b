/*
 * Test side of the WeChat stand-in: sets the answer its pay request gets (paid or cancelled).
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXPayAnswer {
    public static void paid(boolean paid) {
        WXAPIFactory.payResultCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
    }
}
