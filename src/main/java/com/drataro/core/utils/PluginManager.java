/*
 * Central singleton that collects SDK plugins and routes game calls to them: registration files
 * each plugin under every capability interface it implements, and each public method then calls
 * some or all of the matching plugins. Login, switch, bind and pay first check for a channel
 * plugin stored under the key "ChannelPlugin" and hand the whole flow to it when present.
 * Otherwise account flows go through the account plugin chosen by login type, then server
 * validation in channelAccount, before the game callback fires. The Activity and Application
 * lifecycle events are forwarded to every registered lifecycle plugin, so registerPlugin must run
 * before those events or init arrive.
 */
package com.drataro.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.StatusCallback;
import com.drataro.commonsdk.protocols.callbacks.StatusResultCallback;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SPUtils;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.core.account.AccountError;
import com.drataro.core.account.AccountServiceImpl;
import com.drataro.core.account.ChannelRealNameBean;
import com.drataro.core.account.IAccountService;
import com.drataro.core.base.IBasePlugin;
import com.drataro.core.bean.request.AccountType;
import com.drataro.core.bean.server.ServerLoginResponse;
import com.drataro.core.bean.server.ServerValidateLoginRequest;
import com.drataro.core.plugin.DefaultAccountPlugin;
import com.drataro.core.plugin.DefaultCustomerServicePlugin;
import com.drataro.core.plugin.DefaultPayPlugin;
import com.drataro.core.plugin.DefaultStorePlugin;
import com.drataro.core.plugin.DefaultTrackPlugin;
import com.drataro.core.plugin.IAccountPlugin;
import com.drataro.core.plugin.IActivityLifecycle;
import com.drataro.core.plugin.IAdPlugin;
import com.drataro.core.plugin.IApplicationLifecycle;
import com.drataro.core.plugin.IChannelPlugin;
import com.drataro.core.plugin.ICustomerServicePlugin;
import com.drataro.core.plugin.IOaidPlugin;
import com.drataro.core.plugin.IPayPlugin;
import com.drataro.core.plugin.IPrivacyPlugin;
import com.drataro.core.plugin.IRealNamePlugin;
import com.drataro.core.plugin.IStorePlugin;
import com.drataro.core.plugin.ITrackPlugin;
import com.drataro.core.track.TrackPassportBean;
import com.drataro.core.track.TrackUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the plugin interfaces itself so the game can call one object with the same signatures
 * and have each call fanned out to the registered plugins.
 */
public class PluginManager implements
        IActivityLifecycle,
        IApplicationLifecycle,
        IPayPlugin,
        IAdPlugin,
        IStorePlugin,
        IRealNamePlugin
{
    /**
     * Holder idiom: the JVM creates INSTANCE on first access to this nested class, which gives
     * lazy, thread-safe construction without explicit locking.
     */
    private static class SingletonHolder {
        private static final PluginManager INSTANCE = new PluginManager();
    }

    public static PluginManager getInstance() {
        return PluginManager.SingletonHolder.INSTANCE;
    }

    /**
     * Every registered plugin, keyed by its class's simple name; init and enterGame go through
     * this map. The capability maps below hold the same objects again, filtered by interface.
     * ConcurrentHashMap has no defined iteration order, so the order in which plugins are called,
     * and which one counts as "first", is not guaranteed.
     */
    private final Map<String, IBasePlugin> allPluginMap = new ConcurrentHashMap<>();

    private final Map<String, IOaidPlugin> oaidPluginMap = new ConcurrentHashMap<>();
    private final Map<String, IPrivacyPlugin> privacyPluginMap = new ConcurrentHashMap<>();
    private final Map<String, IAccountPlugin> accountPluginMap = new ConcurrentHashMap<>();
    private final Map<String, IPayPlugin> payPluginMap = new ConcurrentHashMap<>();
    private final Map<String, IAdPlugin> adPluginMap = new ConcurrentHashMap<>();
    private final Map<String, ITrackPlugin> trackPluginMap = new ConcurrentHashMap<>();
    private final Map<String, IActivityLifecycle> activityLifecycleMap = new ConcurrentHashMap<>();
    private final Map<String, IApplicationLifecycle> applicationLifecycleMap = new ConcurrentHashMap<>();
    private final Map<String, ICustomerServicePlugin> customerServicePluginMap = new ConcurrentHashMap<>();
    private final Map<String, IStorePlugin> storeViewPluginMap = new ConcurrentHashMap<>();
    /**
     * Unlike the other maps, this one is keyed by the plugin's own myUniqueName(), because callers
     * look it up by the literal "ChannelPlugin".
     */
    private final Map<String, IChannelPlugin> channelPluginMap = new ConcurrentHashMap<>();
    private final Map<String, IRealNamePlugin> realNamePluginMap = new ConcurrentHashMap<>();
    /**
     * Shared account service that does guest login, session login, server validation of
     * third-party logins and storing the login result; every account flow below ends here.
     */
    IAccountService channelAccount = new AccountServiceImpl();


    private PluginManager() {

    }

    /**
     * Puts the plugin in allPluginMap and in each capability map whose interface it implements, so
     * one object may be reachable from several maps. Registering a second plugin with the same
     * simple class name replaces the earlier one in every map it shares, even when the classes are
     * different. The plugin must not be null, since getClass() is called on it at once.
     */
    public void registerPlugin(IBasePlugin plugin) {
        String registerName = plugin.getClass().getSimpleName();
        allPluginMap.put(registerName, plugin);

        // The channel map uses a different key from the rest, so a channel plugin is only found by
        // login, pay, exit or logout if myUniqueName() returns "ChannelPlugin".
        if (plugin instanceof IChannelPlugin) {
            channelPluginMap.put(plugin.myUniqueName(), (IChannelPlugin) plugin);
        }

        if (plugin instanceof IOaidPlugin) {
            oaidPluginMap.put(registerName, (IOaidPlugin) plugin);
        }

        if (plugin instanceof IPrivacyPlugin) {
            privacyPluginMap.put(registerName, (IPrivacyPlugin) plugin);
        }

        if (plugin instanceof IAccountPlugin) {
            accountPluginMap.put(registerName, (IAccountPlugin) plugin);
        }

        if (plugin instanceof IPayPlugin) {
            payPluginMap.put(registerName, (IPayPlugin) plugin);
        }

        if (plugin instanceof IAdPlugin) {
            adPluginMap.put(registerName, (IAdPlugin) plugin);
        }

        if (plugin instanceof ITrackPlugin) {
            trackPluginMap.put(registerName, (ITrackPlugin) plugin);
        }

        if (plugin instanceof IActivityLifecycle) {
            activityLifecycleMap.put(registerName, (IActivityLifecycle) plugin);
        }

        if (plugin instanceof IApplicationLifecycle) {
            applicationLifecycleMap.put(registerName, (IApplicationLifecycle) plugin);
        }

        if (plugin instanceof ICustomerServicePlugin) {
            customerServicePluginMap.put(registerName, (ICustomerServicePlugin) plugin);
        }

        if (plugin instanceof IStorePlugin) {
            storeViewPluginMap.put(registerName, (IStorePlugin) plugin);
        }

        if (plugin instanceof IRealNamePlugin) {
            realNamePluginMap.put(registerName, (IRealNamePlugin) plugin);
        }
    }
    /**
     * With no privacy plugin the callback gets true at once and play continues. Otherwise every
     * privacy plugin is handed the same callback and decides when and how to report.
     */
    public void showPrivacy(Activity activity, StatusCallback callback) {
        if (privacyPluginMap.isEmpty()) {
            Logger.i("未集成隐私模块，直接进入游戏");
            callback.onFinished(true);
            return;
        }

        for (IPrivacyPlugin privacyPlugin : this.privacyPluginMap.values()) {
            privacyPlugin.showAgreement(activity, callback);
        }
    }
    /**
     * Looks up by simple class name, the key chosen in registerPlugin; returns null when nothing
     * is registered under it.
     */
    public IBasePlugin getPluginByName(String pluginName) {
        return allPluginMap.get(pluginName);
    }

    /**
     * Never returns null: an unknown name is logged and a new DefaultAccountPlugin is returned, so
     * callers always have an object to call.
     */
    public IAccountPlugin getAccountPluginByName(String pluginName) {
        IAccountPlugin plugin = accountPluginMap.get(pluginName);
        if (plugin != null) {
            return plugin;
        }

        Logger.e("未找到插件：" + pluginName);
        return new DefaultAccountPlugin();
    }

    /**
     * Same lookup as getAccountPluginByName but with no default, so a missing plugin gives null
     * and the caller must check for it.
     */
    public IAccountPlugin getAliYunPluginByName(String pluginName) {
        return accountPluginMap.get(pluginName);
    }

    /**
     * Linear search over the account plugins, comparing each plugin's myUniqueId() with the
     * login-type code. Ids are expected to be unique; if two match, whichever the map yields first
     * wins. No match gives a new DefaultAccountPlugin, never null.
     */
    public IAccountPlugin getAccountPluginById(int uniqueId) {
        if (!accountPluginMap.isEmpty()) {
            for (IAccountPlugin accountPlugin : accountPluginMap.values()) {
                if (accountPlugin.myUniqueId() == uniqueId) {
                    return accountPlugin;
                }
            }
        }
        Logger.e("未找到登录插件ID：" + uniqueId);
        return new DefaultAccountPlugin();
    }

    /**
     * Returns whichever pay plugin the map iterates first, so with more than one registered the
     * pick is not fixed. With none, a new DefaultPayPlugin is returned.
     */
    public IPayPlugin getPayPlugin() {
        if (!payPluginMap.isEmpty()) {
            for (IPayPlugin payPlugin : payPluginMap.values()) {
                return payPlugin;
            }
        }

        Logger.e("未找到支付插件");
        return new DefaultPayPlugin();
    }

    /**
     * Key is the simple class name; no fallback, so a miss returns null.
     */
    public IPayPlugin getPayPluginByName(String pluginName) {
        return payPluginMap.get(pluginName);
    }

    /**
     * Same id search as getAccountPluginById, with DefaultPayPlugin returned when no pay plugin
     * reports this uniqueId.
     */
    public IPayPlugin getPayPluginById(int uniqueId) {
        if (!payPluginMap.isEmpty()) {
            for (IPayPlugin payPlugin : payPluginMap.values()) {
                if (payPlugin.myUniqueId() == uniqueId) {
                    return payPlugin;
                }
            }
        }
        Logger.e("未找到支付插件ID：" + uniqueId);
        return new DefaultPayPlugin();
    }

    /**
     * Falls back to a new DefaultTrackPlugin when the name is not registered, so the result is
     * never null.
     */
    public ITrackPlugin getTrackPluginByName(String pluginName) {
        ITrackPlugin plugin = trackPluginMap.get(pluginName);
        if (plugin != null) {
            return plugin;
        }

        Logger.e("未找到报送插件：" + pluginName);
        return new DefaultTrackPlugin();
    }

    /**
     * Returns the first store plugin in map order, or a new DefaultStorePlugin when none is
     * registered.
     */
    public IStorePlugin getStoreViewPlugin() {
        if (!storeViewPluginMap.isEmpty()) {
            for (IStorePlugin plugin : storeViewPluginMap.values()) {
                return plugin;
            }
        }
        Logger.e("未找到商店评价插件");
        return new DefaultStorePlugin();
    }

    /**
     * Returns the first customer-service plugin in map order, or a new
     * DefaultCustomerServicePlugin when none is registered.
     */
    public ICustomerServicePlugin getCustomerServicePlugin() {
        if (!customerServicePluginMap.isEmpty()) {
            for (ICustomerServicePlugin plugin : customerServicePluginMap.values()) {
                return plugin;
            }
        }
        Logger.e("未找到客服插件");
        return new DefaultCustomerServicePlugin();
    }

    /**
     * Every OAID plugin receives the same callback. With none registered the callback is never
     * invoked, so callers must not wait on it in that case.
     */
    public void getOaid(Activity activity, StatusResultCallback<String> callback) {
        for (IOaidPlugin oaidPlugin : this.oaidPluginMap.values()) {
            oaidPlugin.getOaid(activity, callback);
        }
    }

    /**
     * Wraps plugin initialisation between start and finish system reports. The sub-channel is
     * settled before any plugin starts so they all read the same value.
     */
    @Override
    public void init(Activity activity) {
        Logger.i("开始初始化所有插件");
        TrackUtils.reportSystem(TrackUtils.STATE_START);

        String subChannel = SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getSubChannel();
        // When no sub-channel is configured the channel value is copied into it, e.g. channel "A"
        // with empty subChannel leaves subChannel = "A" for every plugin that reads the config
        // afterwards.
        if (TextUtils.isEmpty(subChannel)) subChannel = SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getChannel();
        SdkConfigManager.getInstance().getSdkConfig().getGameConfig().setSubChannel(subChannel);

        // Each plugin runs in its own try/catch, so one plugin that throws is logged and skipped
        // without stopping the rest or the finish report.
        for (IBasePlugin plugin : allPluginMap.values()) {
            try {
                plugin.init(activity);
            } catch (Throwable t) {
                Logger.e("插件初始化异常： " + t.getMessage());
            }
        }
        TrackUtils.reportSystem(TrackUtils.STATE_FINISH);
    }

    /**
     * Passes the role to every registered plugin; as in init, an exception from one plugin is
     * logged and does not stop the others.
     */
    @Override
    public void enterGame(WalleRoleInfo roleInfo) {
        for (IBasePlugin plugin : allPluginMap.values()) {
            try {
                plugin.enterGame(roleInfo);
            } catch (Throwable t) {
                Logger.e("插件执行enterGame异常： " + t.getMessage());
            }
        }
    }

    /**
     * Login runs in three stages. First a usable channel plugin takes over completely. Otherwise a
     * saved session is tried. If that is missing or rejected, firstLogin starts an interactive
     * login. The callback gets status 0 and the cached user info only after the server data has
     * been stored by handleLoginResult.
     */
    public void login(Activity activity, ResultCallback<WalleUserInfo> callback) {
        IChannelPlugin channelPlugin = channelPluginMap.get("ChannelPlugin");
        if (channelPlugin != null && channelPlugin.usable()) {
            channelPlugin.channelLogin(activity, callback);
            return;
        }

        // Saved login state is two-level: the "type" key names a second key whose value is the
        // user info as JSON. If either is empty, there is no session and firstLogin runs at once.
        String type = SPUtils.getInstance().getString("type");
        String userInfoStr = SPUtils.getInstance().getString(type);
        if (!TextUtils.isEmpty(userInfoStr)) {
            // Reports the start of an automatic login before the session request, so tracking
            // records the attempt even when it fails.
            TrackUtils.reportPassport(new TrackPassportBean().setCpsState(TrackUtils.STATE_START_AUTO).setCpsSubEvent(TrackUtils.SUB_EVENT_LOGIN).setCpsAction(String.valueOf(AccountType.TYPE_AUTO.getCode())));
            WalleUserInfo userInfo = new Gson().fromJson(userInfoStr, WalleUserInfo.class);
            channelAccount.sessionLogin(userInfo, new StatusResultCallback<ServerLoginResponse.ServerLoginData>(){
                @Override
                public void callback(boolean status, String msg, ServerLoginResponse.ServerLoginData data) {
                    // Success needs both a true status and non-null data; either one missing makes
                    // this a session failure, and the flow moves on to firstLogin rather than
                    // sending an error to the game.
                    if (status && data != null) {
                        channelAccount.handleLoginResult(data);
                        Logger.i("登录成功，开始回调客户端");
                        callback.callback(0, msg, CacheManager.getInstance().getUserInfo());
                    } else {
                        firstLogin(activity, callback);
                    }
                }
            });
        } else {
            firstLogin(activity, callback);
        }
    }

    /**
     * Every real-name plugin receives the same callback. With none registered the callback gets
     * false at once, so the caller is never left waiting.
     */
    @Override
    public void startRealName(Activity activity, ChannelRealNameBean bean, StatusCallback callback) {
        if (!realNamePluginMap.isEmpty()) {
            for (IRealNamePlugin realNamePlugin : realNamePluginMap.values()) {
                realNamePlugin.startRealName(activity, bean, callback);
            }
        } else {
            Logger.e("海外实名插件未集成！");
            callback.onFinished(false);
        }
    }

    /**
     * Picks the login type and starts a fresh login. A stored "last_login_type" wins; -1 means
     * none is stored, and the configured default is used instead.
     */
    private void firstLogin(Activity activity, ResultCallback<WalleUserInfo> callback) {
        int lastLoginType = SPUtils.getInstance().getInt("last_login_type", -1);
        int loginType;
        if (lastLoginType == -1) {
            // The configured default is a string. If it is null or not a number, e.g. "abc",
            // parseInt throws and the guest code is used instead.
            try {
                loginType = Integer.parseInt(SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getDefaultLoginType());
            } catch (Throwable t) {
                loginType = AccountType.TYPE_GUEST.getCode();
            }
        } else {
            Logger.e("session登录失败：开始重新授权登录，优先执行上次登录类型，而不是走默认的登录类型");
            loginType = lastLoginType;
        }

        // Guest login needs no third-party plugin and goes straight to the account service. Every
        // other type is looked up by id among the account plugins.
        if (AccountType.TYPE_GUEST.getCode() == loginType) {
            TrackUtils.reportPassport(new TrackPassportBean().setCpsSubEvent(TrackUtils.SUB_EVENT_LOGIN).setCpsState(TrackUtils.STATE_START).setCpsSource(AccountType.TYPE_GUEST.getValue()));
            channelAccount.guestLogin(callback);
        } else {
            IAccountPlugin accountPlugin = getAccountPluginById(loginType);
            if (accountPlugin != null) {
                // The plugin only gets third-party credentials; status 0 sends them on to server
                // validation, and any other status is returned to the game with just the login
                // type filled in.
                accountPlugin.login(activity, new ResultCallback<ServerValidateLoginRequest>() {
                    @Override
                    public void callback(int status, String msg, ServerValidateLoginRequest data) {
                        if (status == 0) {
                            validateLogin(data, callback);
                        } else {
                            WalleUserInfo userInfo = new WalleUserInfo();
                            userInfo.setLoginType(data.getType());
                            callback.callback(status, msg, userInfo);
                        }
                    }
                });
            } else {
                callback.callback(AccountError.COMMON_PLUGIN_ERROR.getCode(), "not found any accountPlugin", CacheManager.getInstance().getUserInfo());
                Logger.e("该产品调用了登录类型： " + loginType + "， 但并未集成该插件");
            }
        }
    }


    /**
     * Unlike login, any registered channel plugin takes the switch, whether or not it reports
     * usable(). Otherwise the flow matches firstLogin, with the type given by the caller.
     */
    public void switchAccount(int loginType, ResultCallback<WalleUserInfo> callback) {
        IChannelPlugin channelPlugin = channelPluginMap.get("ChannelPlugin");
        if (channelPlugin != null) {
            channelPlugin.switchAccount(loginType, callback);
            return;
        }

        if (AccountType.TYPE_GUEST.getCode() == loginType) {
            TrackUtils.reportPassport(new TrackPassportBean().setCpsSubEvent(TrackUtils.SUB_EVENT_SWITCH_ACOUNT).setCpsState(TrackUtils.STATE_START).setCpsSource(AccountType.TYPE_GUEST.getValue()));
            channelAccount.guestLogin(callback);
        } else {
            IAccountPlugin accountPlugin = getAccountPluginById(loginType);
            if (accountPlugin != null) {
                // The account plugin's result goes through the same validate-then-store path as
                // login, so a successful switch updates the cached user through handleLoginResult.
                accountPlugin.switchAccount(loginType, new ResultCallback<ServerValidateLoginRequest>() {
                    @Override
                    public void callback(int status, String msg, ServerValidateLoginRequest data) {
                        if (status == 0) {
                            validateLogin(data, callback);
                        } else {
                            WalleUserInfo userInfo = new WalleUserInfo();
                            userInfo.setLoginType(data.getType());
                            callback.callback(status, msg, userInfo);
                        }
                    }
                });
            } else {
                // The error text and the log use AccountType.getByCode(loginType).getValue() to
                // name the missing plugin in readable form.
                callback.callback(AccountError.COMMON_PLUGIN_ERROR.getCode(), "未集成" + AccountType.getByCode(loginType).getValue() + "插件", new WalleUserInfo());
                Logger.e("客户端尝试切换： " + AccountType.getByCode(loginType).getValue() + "， 但并未集成该插件");
            }
        }
    }

    /**
     * Binding skips the channel plugin and always goes to the guest service or the account plugin
     * chosen by id. The guest case calls guestLogin, the same call used for a guest login.
     */
    public void bindAccount(int loginType, ResultCallback<WalleUserInfo> callback) {
        if (AccountType.TYPE_GUEST.getCode() == loginType) {
            TrackUtils.reportPassport(new TrackPassportBean().setCpsSubEvent(TrackUtils.SUB_EVENT_BIND_ACOUNT).setCpsState(TrackUtils.STATE_START).setCpsSource(AccountType.TYPE_GUEST.getValue()));
            channelAccount.guestLogin(callback);
        } else {
            IAccountPlugin accountPlugin = getAccountPluginById(loginType);
            if (accountPlugin != null) {
                accountPlugin.bindAccount(loginType, new ResultCallback<ServerValidateLoginRequest>() {
                    @Override
                    public void callback(int status, String msg, ServerValidateLoginRequest data) {
                        if (status == 0) {
                            validateLogin(data, callback);
                        } else {
                            WalleUserInfo userInfo = new WalleUserInfo();
                            userInfo.setLoginType(data.getType());
                            callback.callback(status, msg, userInfo);
                        }
                    }
                });
            } else {
                callback.callback(AccountError.COMMON_PLUGIN_ERROR.getCode(), "未集成" + AccountType.getByCode(loginType).getValue() + "插件", new WalleUserInfo());
                Logger.e("客户端尝试绑定： " + AccountType.getByCode(loginType).getValue() + "， 但并未集成该插件");
            }
        }
    }

    /**
     * Sends the plugin's credentials to the server through channelAccount. On status 0 the
     * response is stored first, and only then is the cached user info read and returned, so the
     * game sees the new account. On failure a fresh WalleUserInfo carrying only the request's type
     * is returned.
     */
    private void validateLogin(final ServerValidateLoginRequest data, ResultCallback<WalleUserInfo> callback) {
        channelAccount.channelValidate(data, new ResultCallback<ServerLoginResponse.ServerLoginData>() {
            @Override
            public void callback(int status, String msg, ServerLoginResponse.ServerLoginData loginUserBean) {
                if (status == 0) {
                    channelAccount.handleLoginResult(loginUserBean);
                    callback.callback(status, "", CacheManager.getInstance().getUserInfo());
                } else {
                    WalleUserInfo userInfo = new WalleUserInfo();
                    userInfo.setLoginType(data.getType());
                    callback.callback(status, msg, userInfo);
                }
            }
        });
    }


    public void unBindAccount(int loginType, StatusCallback callback) {
        Logger.e("暂不支持解绑账号功能");
        return;
    }

    /**
     * Each store plugin is called with the same callback, so with several store plugins the
     * callback can fire once per plugin.
     */
    @Override
    public void getProductDetailsList(String productId, ResultCallback<List<WallePayInfo>> callback) {
        for (IStorePlugin storeViewPlugin : storeViewPluginMap.values()) {
            storeViewPlugin.getProductDetailsList(productId, callback);
        }
    }

    /**
     * A registered channel plugin takes every payment, whether or not it reports usable().
     * Otherwise each pay plugin is called with the same order info and callback.
     */
    @Override
    public void pay(WallePayInfo payInfo, ResultCallback<WalleOrderInfo> callback) {
        IChannelPlugin channelPlugin = channelPluginMap.get("ChannelPlugin");
        if (channelPlugin != null) {
            Logger.i("进行渠道层支付");
            channelPlugin.pay(payInfo, callback);
        } else {
            Logger.i("进行支付插件支付");
            for (IPayPlugin pay : payPluginMap.values()) {
                pay.pay(payInfo, callback);
            }
        }
    }

    /**
     * Passes the request to every store plugin with the same callback; with none registered the
     * callback is not called.
     */
    @Override
    public void showStoreReview(StatusCallback callback) {
        for (IStorePlugin storeViewPlugin : storeViewPluginMap.values()) {
            storeViewPlugin.showStoreReview(callback);
        }
    }

    /**
     * Same fan-out as showStoreReview, for the store details page.
     */
    @Override
    public void showStoreDetails(StatusCallback callback) {
        for (IStorePlugin storeViewPlugin : storeViewPluginMap.values()) {
            storeViewPlugin.showStoreDetails(callback);
        }
    }

    /**
     * Every ad plugin is asked to show an ad with the same callback; with no ad plugins nothing is
     * shown and the callback is never invoked.
     */
    @Override
    public void showAd(StatusCallback callback) {
        for (IAdPlugin adPlugin : adPluginMap.values()) {
            adPlugin.showAd(callback);
        }
    }

    /**
     * Returns the answer of whichever ad plugin the map yields first and does not consult the
     * rest; with no ad plugins it returns false.
     */
    @Override
    public boolean isReady() {
        for (IAdPlugin adPlugin : adPluginMap.values()) {
            return adPlugin.isReady();
        }
        return false;
    }

    /**
     * Forwards the reset to every ad plugin in turn.
     */
    @Override
    public void resetUMP() {
        for (IAdPlugin adPlugin : adPluginMap.values()) {
            adPlugin.resetUMP();
        }
    }

    /**
     * Only the channel plugin handles exit; with no channel plugin registered the callback is not
     * called.
     */
    public void exit(StatusResultCallback<Void> callback) {
        IChannelPlugin channelPlugin = channelPluginMap.get("ChannelPlugin");
        if (channelPlugin != null) {
            channelPlugin.exit(callback);
        }
    }

    /**
     * A usable channel plugin takes the whole logout. Otherwise every account plugin logs out in
     * parallel and their results are merged into one callback.
     */
    public void logout(StatusCallback callback) {
        IChannelPlugin channelPlugin = channelPluginMap.get("ChannelPlugin");
        if (channelPlugin != null && channelPlugin.usable()) {
            channelPlugin.logout(callback);
            return;
        }

        // The plugin count is read once, before any logout starts, and the merging callback
        // compares against it. Example: 3 plugins reporting true, false and true push the counter
        // to 3 on the last report, and the game gets false.
        final int total = accountPluginMap.size();
        // nothing to log out of: report success right away
        if (total == 0) {
            if (callback != null) {
                callback.onFinished(true);
            }
            return;
        }
        // Atomics are used because plugins may report from different threads; incrementAndGet
        // ensures exactly one report sees the count reach total and calls the game callback.
        final AtomicInteger finished = new AtomicInteger(0);
        final AtomicBoolean isSuccess = new AtomicBoolean(true);

        // reports once every account plugin has finished, failing if any one failed
        StatusCallback statusCallback = new StatusCallback() {
            @Override
            public void onFinished(boolean status) {
                if (!status) {
                    isSuccess.set(false);
                }
                if (finished.incrementAndGet() == total && callback != null) {
                    callback.onFinished(isSuccess.get());
                }
            }
        };

        for (IAccountPlugin accountPlugin : accountPluginMap.values()) {
            accountPlugin.logout(statusCallback);
        }
    }

    /**
     * Sends the event name and values to every tracking plugin; none registered means the event
     * goes nowhere.
     */
    public void track(String eventName, Map<String, Object> eventValues) {
        Logger.i("开始全渠道报送。eventName = " + eventName);
        for (ITrackPlugin trackPlugin : trackPluginMap.values()) {
            trackPlugin.track(eventName, eventValues);
        }
    }

    /**
     * Passes the same user id to every tracking plugin so all of them tag later events with it.
     */
    public void setCustomerUserId(String customerUserId) {
        Logger.i("开始全渠道setCustomerUserId");
        for (ITrackPlugin trackPlugin : trackPluginMap.values()) {
            trackPlugin.setCustomerUserId(customerUserId);
        }
    }

    /**
     * The identity methods below only satisfy the implemented interfaces; the manager is never put
     * in its own maps, so lookups by id or name do not reach these values.
     */
    @Override
    public int myPriority() {
        return 0;
    }

    @Override
    public int myUniqueId() {
        return 0;
    }

    @Override
    public String myUniqueName() {
        return "";
    }

    @Override
    public String myVersion() {
        return "";
    }

    /**
     * Always true, so code that checks usable() on the manager never skips it.
     */
    @Override
    public boolean usable() {
        return true;
    }

    /**
     * Application callbacks arrive before any Activity exists, so the plugins handling them must
     * have been registered by this point.
     */
    @Override
    public void onAttachBaseContext(Context base) {
        for (IApplicationLifecycle applicationLifecycle : applicationLifecycleMap.values()) {
            applicationLifecycle.onAttachBaseContext(base);
        }
    }

    @Override
    public void onAppCreate(Application application) {
        for (IApplicationLifecycle applicationLifecycle : applicationLifecycleMap.values()) {
            applicationLifecycle.onAppCreate(application);
        }
    }

    @Override
    public void onAppTerminate() {
        for (IApplicationLifecycle applicationLifecycle : applicationLifecycleMap.values()) {
            applicationLifecycle.onAppTerminate();
        }
    }

    @Override
    public void onAppConfigurationChanged(Configuration newConfig) {
        for (IApplicationLifecycle applicationLifecycle : applicationLifecycleMap.values()) {
            applicationLifecycle.onAppConfigurationChanged(newConfig);
        }
    }

    /**
     * Each Activity lifecycle method below passes the event to every plugin in
     * activityLifecycleMap, in map order, with no exception handling; a plugin that throws stops
     * delivery to the plugins after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onCreate(savedInstanceState, activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onStart(activity);
        }
    }

    @Override
    public void onResume() {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onResume();
        }
    }

    @Override
    public void onRestart() {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onRestart();
        }
    }

    @Override
    public void onPause() {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onPause();
        }
    }

    @Override
    public void onStop() {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onDestroy();
        }
    }

    /**
     * Every plugin sees every result, so each plugin must check requestCode itself to pick out its
     * own requests.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onNewIntent(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onBackPressed() {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onBackPressed();
        }
    }

    /**
     * Permission results go to all lifecycle plugins; each one matches requestCode to its own
     * requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Only the first plugin in map order is asked, and its answer is returned as is, whether true
     * or false; with no plugins the event is reported as not consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            return activityLifecycle.dispatchKeyEvent(event);
        }
        return false;
    }

    /**
     * Plugins are asked in turn until one consumes the event; the first true stops the loop, and
     * false means no plugin consumed it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            if (activityLifecycle.dispatchTouchEvent(ev)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            activityLifecycle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Resources pass through the plugins as a chain: each one gets the previous plugin's result,
     * and the last result is returned. With no plugins the argument comes back unchanged.
     */
    @Override
    public Resources getResources(Resources resources) {
        for (IActivityLifecycle activityLifecycle : activityLifecycleMap.values()) {
            resources = activityLifecycle.getResources(resources);
        }
        return resources;
    }

}
