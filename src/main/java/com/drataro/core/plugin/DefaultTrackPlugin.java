/*
 * Fallback tracking plugin used when no reporting module is packaged. Only init logs an error; all
 * event, user-property and super-property calls return silently. The getters for distinct id,
 * device id, preset properties and sub-channel return empty strings rather than null. A caller can
 * therefore use these values without a null check, but cannot tell them apart from a real empty
 * value.
 */
package com.drataro.core.plugin;

import android.app.Activity;

import com.drataro.commonsdk.utils.Logger;
import com.drataro.core.base.BasePlugin;

import java.util.HashMap;
import java.util.Map;

public class DefaultTrackPlugin extends BasePlugin implements ITrackPlugin {

    @Override
    public void init(Activity pActivity) {
        Logger.e("该产品调用了报送模块，但此插件并未集成，请检查打包配置");
    }

    @Override
    public void track(String pEventName, Map<String, Object> pMap) {

    }

    @Override
    public void setCustomerUserId(String pUid) {

    }

    @Override
    public void tkaUserSet(String pFunctionType) {

    }

    @Override
    public void tkaUserSetOnce(String pFunctionType) {

    }

    @Override
    public void tkaUserAdd(String pFunctionType) {

    }

    @Override
    public void tkaUserUnset(String[] pStrings) {

    }

    @Override
    public void tkaUnsetSuperProperty(String pName) {

    }

    @Override
    public void tkaSetSuperProperties(String pProperties) {

    }

    @Override
    public void tkaSetDynamicSuperProperties(HashMap<String, Object> pMap) {

    }

    @Override
    public void tkaClearSuperProperties() {

    }

    @Override
    public void tkaFlush() {

    }

    @Override
    public void tkaSetDistinctId(String pId) {

    }

    @Override
    public String tkaGetDistinctId() {
        return "";
    }

    @Override
    public String tkaGetDeviceId() {
        return "";
    }

    @Override
    public String tkaGetPresetProperties() {
        return "";
    }

    @Override
    public void tkaLogout() {

    }

    @Override
    public void tkaTimeEvent(String pEventName) {

    }

    @Override
    public String getSubChannel() {
        return "";
    }

    @Override
    public String myUniqueName() {
        return "";
    }
}
