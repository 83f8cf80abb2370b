/*
 * Integer codes for account operations and login types. AccountProcess and CpsAccount test login
 * types against some of these and against bare numbers such as 17 and 20.
 */
package com.dalmevia.kds.global.account;

public class FFOperate
{
    public final static int GUEST_LOGIN = 1;
    /**
     * Although this is named session login, AccountProcess treats 0 as a session login and 2 as a
     * UI social login.
     */
    public final static int SESSION_LOGIN = 2;
    public final static int SOCIAL_LOGIN = 3;
    public final static int RESET_ACCOUNT = 4;
    public final static int SWITCH_ACCOUNT = 5;
    public final static int BIND_ACCOUNT = 6;
    public final static int UPDATE_BIND = 7;
    public final static int UNBIND_ACCOUNT = 8;
    public final static int EMAIL_LOGIN = 9;
    public final static int PHONE_LOGIN = 10;
    public final static int WECHAT_LOGIN = 11;
    public final static int QQ_LOGIN = 12;
    public final static int DOUYIN_LOGIN = 23;
    public final static int DOUXIAO_LOGIN = 24;
}
