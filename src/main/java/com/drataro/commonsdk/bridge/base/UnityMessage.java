/*
 * Holds the integer type codes and receiver method names used when the Android layer reports
 * results to the game, and delivers a string to the Unity object "CPSSDKCallback" through
 * UnityPlayer.UnitySendMessage. Because it extends ConvertTools, callers can build a payload with
 * the inherited formatters, including the protected formatBiData, and pass its string form to
 * sendMessageToUnity with one of these method names. The type codes overlap: TYPE_LOGIN and
 * TYPE_PAYMENT are both 0, and TYPE_REPAIR and TYPE_RESET are both 1. A type value therefore has
 * meaning only together with the callback method it is sent with.
 */
package com.drataro.commonsdk.bridge.base;

import com.unity3d.player.UnityPlayer;

/**
 * 关于C#（Unity）的方法和字符串常量
 */
public class UnityMessage extends ConvertTools {

    public static final String TAG = "UnityMessage";

    /**
     * 登录
     */
    public static final int TYPE_LOGIN = 0;

    /**
     * 切换账号
     */
    public static final int TYPE_SWITCH_ACCOUNT = 2;

    /**
     * 登出
     */
    public static final int TYPE_LOGOUT = 4;

    /**
     * 绑定
     */
    public static final int TYPE_BIND = 3;

    /**
     * Unity的回调方法里， 支付类型
     */
    public static final int TYPE_PAYMENT = 0;

    /**
     * Unity的回调方法里，修复支付（补单）类型
     */
    public static final int TYPE_REPAIR = 1;

    /**
     * Unity的回调方法里，解绑类型
     */
    public static final int TYPE_UNBIND = 5;

    /**
     * Unity的回调方法里， 重置类型
     */
    public static final int TYPE_RESET = 1;

    /**
     * Unity的回调方法里，实名认证回调
     */
    public static final String IDVERIFY_CALLBACK = "OverseasIdVerifyCallback";

    /**
     * Unity的回调方法里，用户登录信息等回调
     */
    public static final String PASSPORT_CALLBACK = "PassportCallback";

    /**
     * Unity的回调方法里，历史订单信息等回调
     */
    public static final String HISTORY_ORDERS_CALLBACK = "HistoryOrdersCallback";

    /**
     * Unity的回调方法里，商品信息等回调
     */
    public static final String PRODUCTS_CALLBACK = "ProductsCallback";

    /**
     * Unity的回调方法里，充值等回调
     */
    public static final String PAYMENT_CALLBACK = "PaymentCallback";

    /**
     * Unity的回调方法里，深度链接数据回调
     */
    public static final String DEEP_LINK_CALLBACK = "DeepLinkCallback";

    /**
     * Unity的回调方法里，数据统计回调
     */
    public static final String BIREPORT_CALLBACK = "BireportCallback";

    /**
     * Unity的回调方法里，转化数据回调
     */
    public static final String CONVERSION_DATA_CALLBACK = "ConversiondataCallback";

    /**
     * Unity的回调方法里，隐私协议回调
     */
    public static final String GDPR_CALLBACK = "GdprCallback";

    /**
     * Unity的回调方法里，好友回调
     */
    public static final String FRIENDS_CALLBACK = "FriendsCallback";

    /**
     * Unity的回调方法里，邀请回调
     */
    public static final String INVITE_CALLBACK = "InviteCallback";

    /**
     * Unity的回调方法里，退出回调
     */
    public static final String EXIT_CALLBACK = "ExitCallback";

    /**
     * Unity的回调方法里，请求授权权限回调
     */
    public static final String REQUEST_PERMISSION_CALLBACK = "RequestAuthorizationCallback";


    /**
     * Unity的回调方法里，是否已有授权权限回调
     */
    public static final String GRANTED_PERMISSION_CALLBACK = "AuthorizedCallback";

    /**
     * Unity的回调方法里，是否已授权回调
     */
    public static final String HAS_GRANTED_CALLBACK = "HasGrantedCallback";

    /**
     * 推送token回调
     */
    public static final String PUSH_DEVICE_TOKEN_CALLBACK = "PushDeviceTokenCallback";
    /**
     * Unity的回调方法里，注册推送通知回调
     */
    public static final String REGISTER_NOTIFICATION_CALLBACK = "RegistNotificationsCallback";

    /**
     * Unity的回调方法里，接受推送通知回调
     */
    public static final String NOTIFICATION_CALLBACK = "RecvNotificationCallback";

    /**
     * 游戏请求回调
     */
    public static final String REQUEST_CALLBACK = "RequestCallback";


    /**
     * 已购买商品回调
     */
    public static final String PURCHASED_CALLBACK = "PurchasedCallback";

    /**
     * 耳机回调
     */
    public static final String HEADSET_CALLBACK = "HeadsetCallback";

    /**
     * 屏幕变化回调
     */
    public static final String SCREEN_CHANGED_CALLBACK = "ScreenChangedCallback";

    /**
     * 未读客服消息消息回调
     */
    public static final String AIHELP_MSG_COUNT_CALLBACK = "AIHelpMsgCountCallback";

    /**
     * 游戏分享图片回调
     */
    public static final String SHARE_PHOTO_CALLBACK = "SharePhotoCallback";

    /**
     * 分享链接回调
     */
    public static final String SHARE_LINK_CALLBACK = "ShareLinkCallback";

    /**
     * 游戏评论回调
     */
    public static final String REVIEW_CALLBACK = "ReviewCallback";

    /**
     * 调研问卷回调
     */
    public static final String SURVEY_CALLBACK = "SurveyCallback";

    /**
     * RUM监控回调
     */
    public static final String RUM_CALLBACK = "RUMCallback";

    /**
     * Like every callback constant here, the value is looked up by name on the receiving object,
     * so it must match the C# method name exactly, including case.
     */
    public static final String WEB_VIEW_CALLBACK = "WebViewCallback";

    /**
     * Method name for the passport initialization result; the field name is the same string as its
     * value.
     */
    public static final String PassportInitCallback = "PassportInitCallback";
    /**
     * UMP回调
     */
    public static final String UMP_CALLBACK = "UMPCallback";
    /**
     * 发送字符串消息给Unity端
     *
     * @param method Unity端的方法名
     * @param msg    消息
     */
    public static void sendMessageToUnity(String method, String msg) {
        // Sends msg as the single string argument to the named method on the Unity object
        // "CPSSDKCallback". The call returns nothing, so the Java side gets no confirmation that a
        // handler ran or that the object exists.
        UnityPlayer.UnitySendMessage("CPSSDKCallback", method, msg);
    }
}
