/*
 * Talks to the account server to send captchas, validate channel and guest logins, renew a
 * session, report role info, bind a channel and run real-name checks. Each public method builds a
 * JSON body from the game config held by SdkConfigManager, adds device and app details, posts it
 * through HttpUtils, and turns the reply into a callback, a listener call or a toast. Replies are
 * first read as BaseResult, where code 0 means success, and only then read again as the specific
 * response type. handleLoginResult stores a login and tracks it; guestLogin runs it itself, while
 * channelValidate and sessionLogin only hand the server data back.
 */
package com.drataro.core.account;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.drataro.commonsdk.bean.WalleUserData;
import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.bi.WalleBIDataKeys;
import com.drataro.commonsdk.common.SdkConfig;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.net.ApiException;
import com.drataro.commonsdk.net.BaseResult;
import com.drataro.commonsdk.net.HttpCallback;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.protocols.callbacks.StatusResultCallback;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.DeviceUtils;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.SPUtils;
import com.drataro.commonsdk.utils.SdkConfigManager;
import com.drataro.commonsdk.utils.ToastUtils;
import com.drataro.core.bean.request.AccountType;
import com.drataro.core.bean.server.ServerLoginResponse;
import com.drataro.core.bean.server.ServerLoginResponse.ServerLoginData;
import com.drataro.core.bean.server.ServerRealNameResponse;
import com.drataro.core.bean.server.ServerValidateLoginRequest;
import com.drataro.core.bean.server.UserBindData;
import com.drataro.core.utils.ApiConfig;
import com.drataro.core.utils.CacheManager;
import com.drataro.core.utils.HttpUtils;
import com.drataro.core.utils.OrderPollingManager;
import com.drataro.core.utils.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServiceImpl implements IAccountService {
    /**
     * One Gson instance is shared by every request and every reply callback in this class.
     */
    private final Gson gson = new Gson();

    @Override
    public void sendCaptcha(final String phoneNum) {
        // The outcome is reported only through toasts, so the caller gets no callback.
        Logger.i("开始发送短信：" + phoneNum);
        JSONObject jsonObject = new JSONObject();
        try {
            // The config is read inside the try, so any failure while building the body is caught
            // below and only logged, and no toast is shown; this includes a non-numeric id in the
            // appId parse.
            final SdkConfig.GameConfig gameConfig = SdkConfigManager.getInstance().getSdkConfig().getGameConfig();
            jsonObject.put("projectId", gameConfig.getGameId());
            // getGameId returns a String, so appId is built by string concatenation, not addition:
            // game id "12", channel id "3" and type code 1 give "1231", which parses to 1231.
            jsonObject.put("appId", Long.parseLong(gameConfig.getGameId() +
                    gameConfig.getChannelId() + AccountType.TYPE_PHONE.getCode()));
            jsonObject.put("loginType", AccountType.TYPE_PHONE.getValue());
            jsonObject.put("accessToken", "");
            jsonObject.put("deviceUuid", "");
            jsonObject.put("os", "");
            jsonObject.put("packageName", "");
            jsonObject.put("appVersion", "");
            jsonObject.put("sdkVersion", "");
            jsonObject.put("channel", "");
            jsonObject.put("subChannel", "");
            jsonObject.put("bindFlag", 0);
            jsonObject.put("phoneNum", phoneNum);
            HttpUtils.getInstance().post(ApiConfig.getInstance().sendCaptcha(), jsonObject, new HttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Only the code and message of the reply are read; nothing from the body is
                    // kept.
                    final BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                    if (baseResult.getCode() == 0) {
                        // 验证码已发送成功
                        ToastUtils.showToast("验证码已成功发送");
                    } else {
                        // 发送失败
                        ToastUtils.showToast(baseResult.getMessage());
                    }
                }

                // The ApiException details are ignored here, and the same fixed retry toast is
                // always shown.
                @Override
                public void onFailure(ApiException error) {
                    // 发送失败
                    ToastUtils.showToast("验证码已发送失败，请重新尝试");
                }
            });
        } catch (Throwable e) {
            Logger.e("请求参数解析异常: " + e.getMessage());
        }
    }

    /**
     * channelValidate
     *
     * @param validateRequest 校验参数
     * @param callback        服务器数据回调
     */
    @Override
    public void channelValidate(ServerValidateLoginRequest validateRequest, final ResultCallback<ServerLoginData> callback) {
        Logger.i("开始登录验证");
        try {
            // The request object is serialized into the body first, so its own fields are sent,
            // and any key set below replaces a field of the same name.
            JSONObject jsonObject = new JSONObject(gson.toJson(validateRequest));
            final int type = validateRequest.getType();
            final SdkConfig.GameConfig gameConfig = SdkConfigManager.getInstance().getSdkConfig().getGameConfig();
            jsonObject.put("projectId", gameConfig.getGameId());
            // The appId scheme matches sendCaptcha but uses the request's own type code. A
            // NumberFormatException here is not a JSONException, so this method does not catch it
            // and it reaches the caller without a callback.
            jsonObject.put("appId", Long.parseLong(gameConfig.getGameId() + gameConfig.getChannelId() + type));
            jsonObject.put("deviceUuid", UUIDUtils.getDeviceUUID(AppUtils.getApp()));
            jsonObject.put("os", DeviceUtils.getOsName());
            jsonObject.put("packageName", AppUtils.getApp().getPackageName());
            jsonObject.put("appVersion", DeviceUtils.getVersionName(AppUtils.getApp()));
            jsonObject.put("sdkVersion", gameConfig.getSdkVersion());
            jsonObject.put("channel", gameConfig.getChannel());
            jsonObject.put("subChannel", gameConfig.getSubChannel());
            // The boolean bind flag is sent as 1 or 0.
            jsonObject.put("bindFlag", validateRequest.isBindFlag() ? 1 : 0);
            HttpUtils.getInstance().post(ApiConfig.getInstance().login(), jsonObject, new HttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                        if (baseResult.getCode() == 0) {
                            // A code 0 reply is parsed a second time as the full
                            // ServerLoginResponse to reach the data payload.
                            ServerLoginResponse loginResponse = gson.fromJson(result, ServerLoginResponse.class);
                            ServerLoginData data = loginResponse.getData();
                            // setInstance is called before the null check, so it receives null
                            // when the payload is missing.
                            ServerLoginData.setInstance(data);
                            if (data != null) {
                                // The data is only returned. This method does not call
                                // handleLoginResult, so nothing is cached, tracked or polled here.
                                callback.callback(0, loginResponse.getMessage(), data);
                            } else {
                                callback.callback(AccountError.COMMON_FAILED.getCode(), "channelValidate." +
                                        "ServerLoginResponse.ServerLoginData data is null", null);
                            }
                        } else {
                            callback.callback(baseResult.getCode(), baseResult.getMessage(), null);
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a reply that is not JSON, is reported as
                        // code -1 with the raw reply text in the message.
                        callback.callback(-1, "返回数据解析失败：" + result, null);
                    }
                }

                @Override
                public void onFailure(ApiException error) {
                    // Transport errors keep the code and message of the ApiException.
                    callback.callback(error.getCode(), error.getMessage(), null);
                }
            });
        } catch (JSONException e) {
            // 校验参数解析失败
            callback.callback(AccountError.COMMON_PARSE_JSON_ERROR.getCode(), e.getMessage(), null);
        }
    }

    @Override
    public void handleLoginResult(ServerLoginData data) {
        // Precondition: data must not be null, and its login type numbers must be numeric strings.
        // Integer.parseInt below throws on any other value, and nothing in this method catches it.
        Logger.i("登录成功，开始缓存数据 =============" + data.toString());
        WalleUserInfo userInfo = new WalleUserInfo();
        userInfo.setUserId(String.valueOf(data.getUserId()));
        userInfo.setAppId(String.valueOf(data.getAppId()));
        // The device uuid comes from the local UUIDUtils value, not from the server reply.
        userInfo.setDeviceUuid(UUIDUtils.getDeviceUUID(AppUtils.getApp()));
        userInfo.setFirstLoginFlag(data.isFirstLoginFlag());
        userInfo.setFirstLoginTime(data.getFirstLoginTime());
        userInfo.setGameType(data.getGameType());
        userInfo.setLoginType(Integer.parseInt(data.getLoginTypeNumber()));
        userInfo.setSessionKey(data.getSessionKey());
        userInfo.setSessionKeyTimeout(data.getSessionKeyTimeout());
        final List<UserBindData> usersBindData = data.getUsersBindData();
        // Bind entries are copied only when the list has items; otherwise the bind list of
        // userInfo is never set.
        if (usersBindData != null && !usersBindData.isEmpty()) {
            List<WalleUserData> userDataList = new ArrayList<>();
            for (UserBindData bindData : usersBindData) {
                final WalleUserData userData = new WalleUserData();
                userData.setOpenId(bindData.getOpenId());
                userData.setEmail(bindData.getEmail());
                // The numeric login type of each binding goes into type, and its name string into
                // socialName.
                userData.setType(Integer.parseInt(bindData.getLoginTypeNumber()));
                userData.setSocialName(bindData.getLoginType());
                userDataList.add(userData);
            }
            userInfo.setBindDataList(userDataList);
        }
        final String userInfoJson = gson.toJson(userInfo);
        // Three preference entries are written: the numeric last login type, the login type name
        // under "type", and the full user info JSON under a key equal to that name, so each login
        // type keeps its own last record.
        SPUtils.getInstance().putInt("last_login_type", Integer.parseInt(data.getLoginTypeNumber()));
        SPUtils.getInstance().putString("type", data.getLoginType());
        SPUtils.getInstance().putString(data.getLoginType(), userInfoJson);
        // The in-memory cache is updated after the preferences are written; guestLogin reads this
        // cache right after this method returns.
        CacheManager.getInstance().cacheUserInfo(userInfo);
        if (data.getChannelVerifyResult() != null) {
            // The cached verify result is only touched when the reply carries one.
            CacheManager.getInstance().cacheChannelVerifyResult(data.getChannelVerifyResult());
        }
        //打点
        final HashMap<String, Object> map = gson.fromJson(userInfoJson,
                new TypeToken<HashMap<String, Object>>() {
                }.getType());
        // The tracking map above comes from a JSON round trip of the user info, so its keys are
        // the serialized field names and its numbers come back as Double, as Gson does for Object
        // values. A first login is tracked as a register event and any other login as a login
        // event.
        if (data.isFirstLoginFlag()) {//注册
            PluginManager.getInstance().track("sdk_register", map);
            // Only on a first login is the account creation time set once on the named track
            // plugin. A JSONException while building it is ignored and does not stop the rest of
            // this method.
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("account_create_time", data.getFirstLoginTime());
                Logger.i("开始给数数设置首次登录的时间...." + data.getFirstLoginTime());
                PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").tkaUserSetOnce(jsonObject.toString());
            } catch (JSONException e) {
                // ignore
            }
        } else {//登录
            PluginManager.getInstance().track("sdk_login", map);
        }
        final HashMap<String, Object> dynamicSuperProperties = new HashMap<>();
        // Both super properties are stored as strings.
        dynamicSuperProperties.put("ff_account_id", String.valueOf(data.getUserId()));
        dynamicSuperProperties.put("third_openid", String.valueOf(data.getOpenId()));
        PluginManager.getInstance().getTrackPluginByName("ThinkingDataPlugin").
                tkaSetDynamicSuperProperties(dynamicSuperProperties);
        //开启轮询查单+补点
        Logger.i("开始轮询查单+补点");
        // Order polling starts only after the login is cached and tracked, and startPolling is
        // called again on every successful login.
        OrderPollingManager.getInstance().startPolling();

    }

    @Override
    public void sessionLogin(WalleUserInfo userInfo, final StatusResultCallback<ServerLoginData> callback) {
        // Logs in again with the session key and device uuid from the given userInfo. On code 0
        // with data it reports success with that data, but unlike guestLogin it neither sets the
        // shared instance nor calls handleLoginResult.
        Logger.i("开始session登录");
        final SdkConfig.GameConfig gameConfig = SdkConfigManager.getInstance().getSdkConfig().getGameConfig();
        try {
            JSONObject jsonObject = new JSONObject();
            // projectId is sent here as a number, while sendCaptcha and channelValidate send the
            // game id string unchanged.
            jsonObject.put("projectId", Long.parseLong(gameConfig.getGameId()));
            jsonObject.put("appId", Long.parseLong(gameConfig.getGameId() + gameConfig.getChannelId() + AccountType.TYPE_AUTO.getCode()));
            jsonObject.put("loginType", AccountType.TYPE_AUTO.getValue());
            jsonObject.put("accessToken", "");
            jsonObject.put("deviceUuid", userInfo.getDeviceUuid());
            jsonObject.put("os", DeviceUtils.getOsName());
            jsonObject.put("packageName", AppUtils.getApp().getPackageName());
            jsonObject.put("appVersion", DeviceUtils.getVersionName(AppUtils.getApp()));
            jsonObject.put("sdkVersion", gameConfig.getSdkVersion());
            jsonObject.put("channel", gameConfig.getChannel());
            jsonObject.put("subChannel", gameConfig.getSubChannel());
            jsonObject.put("bindFlag", 0);
            jsonObject.put("sessionKey", userInfo.getSessionKey());
            HttpUtils.getInstance().post(ApiConfig.getInstance().sessionLogin(), jsonObject, new HttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                        int code = baseResult.getCode();
                        if (code == 0) {
                            // 返回数据含 sessionKey，不写入日志
                            Logger.i("session登录成功");
                            ServerLoginResponse loginResponse = gson.fromJson(result, ServerLoginResponse.class);
                            ServerLoginData loginData = loginResponse.getData();
                            if (loginData != null) {
                                callback.callback(true, "", loginData);
                            } else {
                                callback.callback(false, "返回数据为空，登录失败", null);
                            }
                        } else {
                            // Server code 20014 is the only code that also clears the stored
                            // account through SPUtils before the failure is reported. Every other
                            // nonzero code leaves stored data in place.
                            if (code == 20014) {
                                //清除缓存
                                SPUtils.getInstance().clearAccount();
                            }
                            callback.callback(false, "session登录失败：" + baseResult.getMessage(), null);
                        }
                    } catch (Exception e) {
                        // Parse errors are folded into the failure message; the boolean status is
                        // the only outcome signal, and no error code is passed.
                        callback.callback(false, "session登录失败：" + e, null);
                    }
                }

                @Override
                public void onFailure(ApiException error) {
                    Logger.i("session登录失败：" + error.toString());
                    callback.callback(false, "session登录失败：" + error, null);
                }
            });
        } catch (JSONException e) {
            // Only JSONException is caught here, so a NumberFormatException from the id parses
            // reaches the caller instead of the callback.
            Logger.i("session登录请求数据解析失败，开始默认登录");
            callback.callback(false, "session登录请求数据解析失败，开始默认登录", null);

        }
    }

    @Override
    public void guestLogin(final ResultCallback<WalleUserInfo> callback) {
        // Guest login is the only flow here that finishes a login by itself. On success it sets
        // the shared instance, runs handleLoginResult, and then returns the user info that
        // handleLoginResult just cached.
        Logger.i("开始游客登录");
        final SdkConfig.GameConfig gameConfig = SdkConfigManager.getInstance().getSdkConfig().getGameConfig();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("projectId", Long.parseLong(gameConfig.getGameId()));
            jsonObject.put("appId", Long.parseLong(gameConfig.getGameId() + gameConfig.getChannelId() + AccountType.TYPE_GUEST.getCode()));
            // For guests the device uuid is the install id from DeviceUtils, not the UUIDUtils
            // value the other flows use.
            jsonObject.put("deviceUuid", DeviceUtils.getDeviceInstallId(AppUtils.getApp()));
            jsonObject.put("os", DeviceUtils.getOsName());
            jsonObject.put("packageName", AppUtils.getApp().getPackageName());
            jsonObject.put("appVersion", DeviceUtils.getVersionName(AppUtils.getApp()));
            jsonObject.put("sdkVersion", gameConfig.getSdkVersion());
            jsonObject.put("channel", gameConfig.getChannel());
            jsonObject.put("subChannel", gameConfig.getSubChannel());
            // The bind flag comes from the static BI flag, not from a request.
            jsonObject.put("bindFlag", WalleBIDataKeys.BI_CPS_IS_BIND ? 1 : 0);
            // CacheManager must already hold a user info object, because its session key is read
            // directly and sent along.
            jsonObject.put("sessionKey", CacheManager.getInstance().getUserInfo().getSessionKey());
            jsonObject.put("loginType", AccountType.TYPE_GUEST.getValue());

            HttpUtils.getInstance().post(ApiConfig.getInstance().login(), jsonObject, new HttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // 返回数据含 sessionKey，不写入日志
                    Logger.i("guest登录成功");
                    try {
                        BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                        int code = baseResult.getCode();
                        if (code == 0) {
                            ServerLoginResponse loginResponse = gson.fromJson(result, ServerLoginResponse.class);
                            ServerLoginData loginData = loginResponse.getData();
                            if (loginData != null) {
                                ServerLoginData.setInstance(loginData);
                                // handleLoginResult runs inside this try, so a parse failure there
                                // is reported as code -1, possibly after part of the data has
                                // already been stored.
                                handleLoginResult(loginData);
                                // The result comes from the cache rather than from loginData,
                                // which is why handleLoginResult must run first.
                                callback.callback(0, "", CacheManager.getInstance().getUserInfo());
                            } else {
                                // Even on this failure the callback gets the current cached user
                                // info. Server, parse and transport failures below pass a fresh
                                // empty WalleUserInfo instead of null.
                                callback.callback(AccountError.COMMON_FAILED.getCode(), "返回数据为空，登录失败", CacheManager.getInstance().getUserInfo());
                            }
                        } else {
                            String msg = baseResult.getMessage();
                            Logger.i("guest登录失败：" + msg);
                            callback.callback(code, msg, new WalleUserInfo());
                        }
                    } catch (Exception e) {
                        callback.callback(-1, "guest登录失败：" + e, new WalleUserInfo());
                    }
                }

                @Override
                public void onFailure(ApiException error) {
                    Logger.i("guest登录失败：" + error.toString());
                    callback.callback(error.getCode(), "guest登录失败：" + error, new WalleUserInfo());
                }
            });
        } catch (JSONException e) {
            callback.callback(AccountError.COMMON_PARSE_JSON_ERROR.getCode(), "guest登录失败：" + e, new WalleUserInfo());
        }
    }

    @Override
    public void saveRoleInfo(JSONObject jsonObject, final ResultCallback<JSONObject> callback) {
        Logger.i("实名上报参数：" + jsonObject.toString());
        // The body is posted as given; this method adds no config or device fields.
        HttpUtils.getInstance().post(ApiConfig.getInstance().saveRoleInfo(), jsonObject, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    final BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                    Logger.i("实名上报成功");
                    JSONObject jsonObject = new JSONObject(result);
                    // The server code and message are forwarded unchanged, even when nonzero,
                    // together with the data object of the reply. A reply without a data object
                    // raises JSONException and is reported as -1 with an empty object.
                    callback.callback(baseResult.getCode(), baseResult.getMessage(), jsonObject.getJSONObject("data"));
                } catch (JSONException | JsonParseException e) {
                    callback.callback(-1, "saveRoleInfo result parse error: " + e, new JSONObject());
                }
            }

            @Override
            public void onFailure(ApiException error) {
                Logger.e("实名上报失败");
                // Transport failures always report -1, and the ApiException code moves into the
                // message, so code 404 gives a message that starts with "404, ".
                callback.callback(-1, error.getCode() + ", " + error.getMessage(), new JSONObject());
            }
        });
    }

    @Override
    public void bindChannelByUserId(JSONObject jsonObject) {
        // Results are only logged, and nothing is returned to the caller.
        HttpUtils.getInstance().post(ApiConfig.getInstance().bindChannelByUserId(), jsonObject, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.i("bindChannelByUserId result = " + result);
            }

            @Override
            public void onFailure(ApiException error) {
                Logger.i("bindChannelByUserId error = " + error);
            }
        });
    }

    @Override
    public void realName(ServerLoginData account, String name, String idNum, final RealNameListener realNameListener) {
        Logger.i("开始实名认证");
        JSONObject jsonObject = new JSONObject();
        try {
            // The body carries projectId, the user id of the account, the local device uuid, and
            // the name and id number as entered.
            jsonObject.put("projectId", SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getGameId());
            jsonObject.put("userId", account.getUserId());
            jsonObject.put("deviceId", UUIDUtils.getDeviceUUID(AppUtils.getApp()));
            jsonObject.put("name", name);
            jsonObject.put("idNum", idNum);
            HttpUtils.getInstance().post(ApiConfig.getInstance().authenticationCheck(), jsonObject, new HttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                        if (baseResult.getCode() == 0) {
                            // On code 0 the reply is parsed again as ServerRealNameResponse, and
                            // its data, the int action of RealNameListener, is passed on. Every
                            // other outcome ends in onRealNameFailed with a message.
                            ServerRealNameResponse realNameResponse = gson.fromJson(result, ServerRealNameResponse.class);
                            Logger.i("实名结果：" + realNameResponse.getData());
                            realNameListener.onRealNameSuccess(realNameResponse.getData());
                        } else {
                            realNameListener.onRealNameFailed(baseResult.getMessage());
                        }
                    } catch (Exception e) {
                        realNameListener.onRealNameFailed("实名结果解析失败");
                    }
                }

                @Override
                public void onFailure(ApiException error) {
                    Logger.e(error.getMessage());
                    realNameListener.onRealNameFailed(error.getMessage());
                }
            });
        } catch (Exception e) {
            // Any exception while building the request, including one from a null account, is
            // logged and reported with a fixed failure message.
            Logger.i("实名认证参数解析异常:" + e.getMessage());
            realNameListener.onRealNameFailed("认证失败");
        }
    }
}
