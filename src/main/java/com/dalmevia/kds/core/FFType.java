/*
 * Defines the integer codes for login methods and plugins, and maps them to display names through
 * FFPlugin. The codes fall into bands: 0–2 for generic login modes, 10–24 for third-party
 * accounts, 101–102 for phone and email, and 201–204 for plugins. FFPlugin.getName(int) performs
 * the reverse lookup from a stored code to a label.
 */
package com.dalmevia.kds.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FFType {

    /**
     * These are plain ints, so any int is accepted wherever a code is expected. The three
     * annotations below have SOURCE retention and leave nothing at runtime.
     */
    public static final int TYPE_AUTO              = 0;
    public static final int TYPE_GUEST             = 1;
    public static final int TYPE_UI                = 2;
    public static final int TYPE_FACEBOOK          = 10;
    public static final int TYPE_WECHAT            = 11;
    public static final int TYPE_VK                = 12;
    public static final int TYPE_GOOGLE            = 13;
    public static final int TYPE_TWITTER           = 15;
    public static final int TYPE_QQ                = 17;
    public static final int TYPE_LINE              = 19;
    public static final int TYPE_ONE_KEY_LOGIN     = 20;
    public static final int TYPE_DOUYIN            = 23;
    public static final int TYPE_DOUXIAO           = 24;
    public static final int TYPE_PHONE             = 101;
    public static final int TYPE_EMAIL             = 102;
    public static final int TYPE_APPSFLYER         = 201;
    public static final int TYPE_ADJUST            = 202;
    public static final int TYPE_FIREBASE          = 203;
    public static final int TYPE_MBI               = 204;

    /**
     * Not every code has an entry. TYPE_AUTO, TYPE_GUEST, TYPE_LINE and TYPE_EMAIL are absent, so
     * getName returns "unknown" for them.
     */
    public enum FFPlugin{
        FF_FACEBOOK(TYPE_FACEBOOK, "Facebook"),
        FF_TWITTER(TYPE_TWITTER, "Twitter"),
        FF_GOOGLE(TYPE_GOOGLE, "Google"),
        FF_VK(TYPE_VK, "VK"),
        /**
         * Inside the enum, TYPE_WECHAT and the names after it refer to the enum constants
         * themselves, so the int constants must be qualified with FFType to avoid resolving to the
         * enum.
         */
        TYPE_WECHAT(FFType.TYPE_WECHAT, "Wechat"),
        TYPE_QQ(FFType.TYPE_QQ, "QQ"),
        TYPE_ONE_KEY_LOGIN(FFType.TYPE_ONE_KEY_LOGIN, "AliYun"),
        TYPE_DOUYIN(FFType.TYPE_DOUYIN, "DouYin"),
        TYPE_DOUXIAO(FFType.TYPE_DOUXIAO, "DouXiao"),
        TYPE_UI(FFType.TYPE_UI, "FFLogin"),
        TYPE_PHONE(FFType.TYPE_PHONE, "PhoneLogin"),
        FF_ADJUST(FFType.TYPE_ADJUST,"Adjust"),
        FF_APPSFLYER(FFType.TYPE_APPSFLYER,"Appsflyer"),
        FF_FIREBASE(FFType.TYPE_FIREBASE,"Firebase"),
        FF_MBI(FFType.TYPE_MBI, "MBI");

        private final int type;
        private final String name;
        FFPlugin(int plugType,String plugName){
            this.type = plugType;
            this.name = plugName;
        }
        public int getType(){
            return type;
        }
        public String getName(){
            return name;
        }
        /**
         * Scans every value and keeps the last match. Because the codes are distinct there is at
         * most one match; for example, getName(13) gives "Google" and getName(1) gives "unknown".
         */
        public static String getName(int plugType){
            String result ="unknown";
            for(FFPlugin item : FFPlugin.values()){
                if(item.getType() == plugType){
                    result = item.getName();
                }
            }
            return result;
        }
    }

    /**********  Social  ************/
    @Retention(RetentionPolicy.SOURCE)
    public @interface FFSocialType {
    }


    /**********  Login  ************/
    @Retention(RetentionPolicy.SOURCE)
    public @interface FFLoginType {
    }


    /**********  Plugin  ************/
    @Retention(RetentionPolicy.SOURCE)
    public @interface FFPluginType {
    }

}
