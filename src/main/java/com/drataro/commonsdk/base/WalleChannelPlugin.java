/*
 * Declares the contract a channel plugin fulfils: initialisation, account handling, store and
 * payment, rewarded ads, customer service and user center, anti-addiction checks, and the tka
 * analytics calls. Operations that involve the user or a remote side take an Activity and report
 * back through a WalleCallbackListener or WalleAntiAddictListener. Identity values such as the
 * device, user, token and client ids come back synchronously as strings. Most payloads are plain
 * strings, such as product lists, tracking data and analytics properties, while payment, order and
 * role data travel as bean objects. The interface defines no call order. WallePlugin in this
 * package implements every method with an empty body or a fixed value.
 */
package com.drataro.commonsdk.base;

import android.app.Activity;

import com.drataro.commonsdk.bean.WalleOrderInfo;
import com.drataro.commonsdk.bean.WallePayInfo;
import com.drataro.commonsdk.bean.WalleRoleInfo;
import com.drataro.commonsdk.listener.WalleAntiAddictListener;
import com.drataro.commonsdk.listener.WalleCallbackListener;

import java.util.HashMap;

/**
 * Also extends WalleActivityCycleProxy and WalleListenerManager, so an implementer must supply
 * their methods as well as the ones declared here.
 */
public interface WalleChannelPlugin extends WalleActivityCycleProxy, WalleListenerManager {

    /**
     * 渠道初始化。
     */
    void init(Activity activity, WalleCallbackListener callbackListener);

    /**
     * 获取设备Id
     */
    String getDeviceId();

    /**
     * 获取用户Id
     */
    String getUserId();

    /**
     * 获取用户token
     */
    String getToken();

    /**
     * 获取离线用户信息
     */
    String getOfflineUser();

    /**
     * 获取PushToken
     */
    String getPushToken();

    /**
     * 获取ClientId
     */
    String getClientId();

    /**
     * Takes no arguments and returns nothing, so any outcome must surface outside this call.
     * WallePlugin leaves it empty.
     */
    void resetUMP();

    /**
     * 绑定账号
     *
     * @param activity      activity
     * @param type          绑定的渠道CHANNEL_TYPE
     * @param callbackListener 回调接口
     */
    void bindAccount(Activity activity, int type, WalleCallbackListener callbackListener);

    /**
     * 解绑定账号
     *
     * @param activity      activity
     * @param type          渠道CHANNEL_TYPE
     * @param callbackListener 回调接口
     */
    void unbindAccount(Activity activity, int type, WalleCallbackListener callbackListener);

    /**
     * 切换账号
     *
     * @param activity      activity
     * @param type          渠道CHANNEL_TYPE
     * @param callbackListener 回调接口
     */
    void switchAccount(Activity activity, int type, WalleCallbackListener callbackListener);

    /**
     * 登陆
     */
    void login(Activity activity, int type, WalleCallbackListener callbackListener);

    /**
     * 登出
     */
    void logout(Activity activity, WalleCallbackListener callbackListener);

    /**
     * 退出游戏
     */
    void exit(Activity activity, WalleCallbackListener callbackListener);

    /**
     * 显示商店好评
     */
    void showStoreReview(Activity activity, WalleCallbackListener walleCallbackListener);

    /**
     * 跳转商店
     */
    void showStoreDetails(Activity activity);

    /**
     * 查询商品详情列表
     */
    void getProductDetailsList(Activity activity, String productList, WalleCallbackListener walleCallbackListener);

    /**
     * 支付
     */
    void pay(Activity act, WallePayInfo walleOrder, WalleCallbackListener listener);

    /**
     * 设置TOPIC监听
     */
    void setTopicEvent(boolean bReport, String str);

    /**
     * 增加消费
     */
    void addPayNum(String strTab);

    /**
     * 设置角色信息
     */
    void setInfo(Activity act, WalleRoleInfo roleData, String arg);

    /**
     * 支付检查
     */
    void payCheck(String orderId, WalleAntiAddictListener listener);

    /**
     * 奖励广告是否准备就绪
     */
    boolean isRewardedAdReady();

    /**
     * 调用奖励激励广告
     */
    void showRewardedAd();

    /**
     * AI客服
     */
    void showAIHelp(String gameUserId);

    /**
     * 用户中心
     */
    void userCenter(Activity activity);

    /**
     * 更新用户信息
     */
    void updateUserInfo(String userInfo);

    /**
     * 外部埋点
     */
    void TrackEvent(int event_type, String event_name, String event_json);

    /**
     * 重置用户信息
     */
    void resetUserInfo();

    /**
     * 启动未读消息轮询
     */
    void startUnreadMessageCountPolling();

    /**
     * 设置防沉迷监听
     *
     * @param callback 回调
     */
    void setHeartCallback(WalleAntiAddictListener callback);

    /**
     * 防沉迷验证
     *
     * @param Str    参数
     * @param listener 回调接口
     */
    void verifyUser(Activity activity, String Str, WalleAntiAddictListener listener);

    /**
     * 防沉迷验证
     *
     * @param listener 回调接口
     */
    void verifyUser(Activity activity, WalleAntiAddictListener listener);

    /**
     * 订单信息统计
     */
    void tkaPurchase(WalleOrderInfo orderInfo);

    /**
     * 设置统计用户Id
     */
    void setTracerUserId(int uid, String tid);

    /**
     * 事件追踪，用于统计时长
     */
    void tkaTimeEvent(String event);

    /**
     * 删除动态参数
     */
    void tkaUnsetSuperProperty(String properties);

    /**
     * 清除所有预置属性
     */
    void tkaClearSuperProperties();

    /**
     * 立即发送所有的数据。
     */
    void tkaFlush();

    /**
     * 设置用户属性。
     * 如果已经存在，则覆盖；否则，新创建。
     */
    void tkaUserSet(String properties);

    /**
     * 需要设置的用户属性，此属性在用户不存在时设置，不覆盖。
     * 利用首次设置，多次留存分析。
     * 首次激活时间或者游戏的第一次登录、首次充值时间、获取角色时间
     */
    void tkaUserSetOnce(String properties);

    /**
     * 需要删除的用户属性。
     */
    void tkaUserUnset(String[] properties);

    /**
     * 需要操作的用户属性，此属性在用户不存在时设置，多次设置，叠加使用。
     * 需要操作的用户属性，可以是 Number 类型或者是 NumberArray 类型。
     * 设置用户属性可用于上传每个用户对应具体 ID 的充值金额。
     */
    void tkaUserAdd(String properties);

    /**
     * 设置每次启动 App 公共属性
     */
    void tkaSetSuperProperties(String properties);

    /**
     * The only properties method that takes a HashMap of String to Object instead of a string; its
     * neighbour tkaSetSuperProperties takes a string.
     */
    void tkaSetDynamicSuperProperties(HashMap<String, Object> properties);

    /**
     * 清除账号ID
     */
    void tkaLogout();

    /**
     * 获取预置属性
     */
    String tkaGetPresetProperties();

    /**
     * 获取TA DeviceId
     */
    String tkaGetDeviceId();

    /**
     * 获取ThinkingAnalytics Distinct ID 。
     */
    String tkaGetDistinctId();

    /**
     * 设置ThinkingAnalytics ditinctId；
     */
    void tkaSetDistinctId(String distict);

}
