/*
 * Declares the account operations that AccountServiceImpl carries out. Most results arrive later
 * through ResultCallback, StatusResultCallback or RealNameListener. handleLoginResult is the one
 * operation without a callback and takes the data of a successful login.
 */
package com.drataro.core.account;

import com.drataro.commonsdk.bean.WalleUserInfo;
import com.drataro.commonsdk.zwcnpros.callbacks.ResultCallback;
import com.drataro.commonsdk.protocols.callbacks.StatusResultCallback;
import com.drataro.core.bean.server.ServerLoginResponse;
import com.drataro.core.bean.server.ServerValidateLoginRequest;

import org.json.JSONObject;

/**
 * sendCaptcha and bindChannelByUserId report no result to the caller; in AccountServiceImpl their
 * outcome reaches only a toast or the log.
 */
public interface IAccountService {

    /**
     * 发送验证码
     * @param phoneNum 手机号
     */
    void sendCaptcha(final String phoneNum);

    /**
     * 登录验证并获取信息
     *
     * @param validateRequest 校验参数
     * @param callback        服务器数据回调
     */
    void channelValidate(final ServerValidateLoginRequest validateRequest,
                         final ResultCallback<ServerLoginResponse.ServerLoginData> callback);

    /**
     * 登录成功后处理
     *
     * @param loginData 登录返回的结果
     */
    void handleLoginResult(final ServerLoginResponse.ServerLoginData loginData);

    /**
     * session 登录
     */
    void sessionLogin(WalleUserInfo userInfo,
                      final StatusResultCallback<ServerLoginResponse.ServerLoginData> callback);

    /**
     * 游客登录
     */
    void guestLogin(final ResultCallback<WalleUserInfo> callback);

    /**
     * 保存角色信息=实名上报
     *
     * @param jsonObject 角色信息
     * @param callback   上报结果回调
     */
    void saveRoleInfo(final JSONObject jsonObject, final ResultCallback<JSONObject> callback);

    /**
     * 根据用户id绑定渠道
     * @param jsonObject 请求参数
     */
    void bindChannelByUserId(final JSONObject jsonObject);

    /**
     * 实名认证
     * @param account 账户信息
     * @param name 真实姓名
     * @param idNum 证件号
     * @param realNameListener 认证结果
     */
    void realName(final ServerLoginResponse.ServerLoginData account,
                  String name, String idNum, final RealNameListener realNameListener);
}
