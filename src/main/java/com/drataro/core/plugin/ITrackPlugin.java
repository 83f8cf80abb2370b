/*
 * Tracking contract: track sends a named event with a property map, and the tka-prefixed methods
 * handle user properties, super properties, the distinct id, flushing and timed events.
 * DefaultTrackPlugin ignores all of them and returns empty strings from the getters.
 */
package com.drataro.core.plugin;

import com.drataro.core.base.IBasePlugin;

import java.util.HashMap;
import java.util.Map;

public interface ITrackPlugin extends IBasePlugin {

    void track(String pEventName, Map<String, Object> pMap);

    void setCustomerUserId(String pUid);


    void tkaUserSet(String pFunctionType);

    void tkaUserSetOnce(String pFunctionType);

    void tkaUserAdd(String pFunctionType);

    void tkaUserUnset(String[] pStrings);

    void tkaUnsetSuperProperty(String pName);

    void tkaSetSuperProperties(String pProperties);

    /**
     * This method takes a HashMap, while track accepts any Map, so callers must pass that concrete
     * type here.
     */
    void tkaSetDynamicSuperProperties(HashMap<String, Object> pMap);


    void tkaClearSuperProperties();
    void tkaFlush();

    void tkaSetDistinctId(String pId);

    String tkaGetDistinctId();
    String tkaGetDeviceId();

    String tkaGetPresetProperties();

    void tkaLogout();

    void tkaTimeEvent(String pEventName);


    String getSubChannel();
}
