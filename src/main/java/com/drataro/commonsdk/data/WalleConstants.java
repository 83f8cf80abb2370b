/*
 * Fixed values of the Walle layer. reportTrackingUrl is the tracking endpoint the MBI events go
 * to: the same "client/activate" path under the configured tracking url and SDK level that the
 * activation report uses, since both post the same envelope (projectId, channelId, deviceUuid,
 * properties, ...). It is read when this class is first used, after the config has been loaded.
 */
package com.drataro.commonsdk.data;

import com.drataro.core.utils.ApiConfig;

public class WalleConstants {

    public static final String reportTrackingUrl = ApiConfig.getInstance().activate();
}
