/*
 * Shared names for the account preferences file and its login-type key, plus the Douyin login
 * endpoint.
 */
package com.dalmevia.kds.global.account;

import com.dalmevia.kds.core.config.CPSChannelConfig;

public class Constants
{
    public static final String    TAG                 = "account.Constants";
    /**
     * Built once when the class loads, so later changes to the channel config's passport URL are
     * not picked up.
     */
    public static final String douyinLoginUrl               = CPSChannelConfig.getInstance().getDouyinPassportUrl() + "/venus-api/v1/user/login";
    public static final String    FF_ACCOUNT_PREFS    = "com.merryrealm.sdk.account";
    public static final String    FF_ACCOUNT_TYPE     = "type";
}
