/*
 * Holds the SDK configuration tree as Gson binds it from JSON. Top-level keys such as "GameConfig"
 * select a nested section object, and inside each section the fields are matched by their own
 * names. Every section field starts as an empty instance, so when the JSON leaves out a section
 * its getter still returns an object whose strings are null and whose numbers are zero. Gson
 * writes the fields directly by reflection, so the null checks in the setters guard only later
 * calls from code, not parsing. pubKey has no annotation, so Gson binds it from the key "pubKey".
 */
package com.drataro.commonsdk.common;

import com.google.gson.annotations.SerializedName;

/**
 * 类名称：SdkConfig
 * <p>
 * 类描述：sdkconfig model
 * <p>
 */
public class SdkConfig {
    /**
     * Key names are case-sensitive: a section under "gameConfig" would not bind here, and the
     * empty default GameConfig would remain.
     */
    @SerializedName("GameConfig")
    private GameConfig gameConfig = new GameConfig();

    @SerializedName("AliYun")
    private AliYun aliYun = new AliYun();

    @SerializedName("WeChat")
    private WeChat weChat = new WeChat();

    @SerializedName("ThinkingData")
    private ThinkingData thinkingData = new ThinkingData();

    @SerializedName("Bugly")
    private Bugly bugly = new Bugly();

    @SerializedName("ToBid")
    private ToBid toBid = new ToBid();

    @SerializedName("AiHelp")
    private AIHelp aiHelp = new AIHelp();

    @SerializedName("JuLiang")
    private JuLiang juLiang = new JuLiang();

    @SerializedName("TrackingIO")
    private TrackingIO trackingIO = new TrackingIO();

    @SerializedName("Gdt")
    private GDT gdt = new GDT();

    @SerializedName("QQ")
    private QQ qq = new QQ();

    @SerializedName("Google")
    private Google google = new Google();

    @SerializedName("AdMob")
    private AdMob admob = new AdMob();

    @SerializedName("AppsFlyer")
    private AppsFlyer appsFlyer = new AppsFlyer();

    @SerializedName("OverseasRealName")
    private OverseasRealName overseasRealName = new OverseasRealName();

    @SerializedName("TengChun")
    private TengChun tengChun = new TengChun();

    /**
     * Bound from the key "pubKey" because it has no annotation; it stays the empty string when the
     * key is absent.
     */
    private String pubKey = "";

    /**
     * Returns the live section object, so setters called on the result change this config
     * directly.
     */
    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public void setGameConfig(GameConfig gameConfig) {
        // A null argument is ignored and the current section is kept, which at first is the empty
        // default; the other section setters follow the same rule except setOverseasRealName and
        // setTengChun.
        if (gameConfig == null) return;
        this.gameConfig = gameConfig;
    }

    public AliYun getAliYun() {
        return aliYun;
    }

    public void setAliYun(AliYun aliYun) {
        if (aliYun == null) return;
        this.aliYun = aliYun;
    }

    public WeChat getWeChat() {
        return weChat;
    }

    public void setWeChat(WeChat weChat) {
        if (weChat == null) return;
        this.weChat = weChat;
    }

    public ThinkingData getThinkingData() {
        return thinkingData;
    }

    public void setThinkingData(ThinkingData thinkingData) {
        if (thinkingData == null) return;
        this.thinkingData = thinkingData;
    }

    public Bugly getBugly() {
        return bugly;
    }

    public void setBugly(Bugly bugly) {
        if (bugly == null) return;
        this.bugly = bugly;
    }

    public ToBid getToBid() {
        return toBid;
    }

    public void setToBid(ToBid toBid) {
        if (toBid == null) return;
        this.toBid = toBid;
    }

    public AIHelp getAiHelp() {
        return aiHelp;
    }

    public void setAiHelp(AIHelp aiHelp) {
        if (aiHelp == null) return;
        this.aiHelp = aiHelp;
    }

    public JuLiang getJuLiang() {
        return juLiang;
    }

    public void setJuLiang(JuLiang juLiang) {
        if (juLiang == null) return;
        this.juLiang = juLiang;
    }

    public TrackingIO getTrackingIO() {
        return trackingIO;
    }

    public void setTrackingIO(TrackingIO trackingIO) {
        if (trackingIO == null) return;
        this.trackingIO = trackingIO;
    }

    public GDT getGdt() {
        return gdt;
    }

    public void setGdt(GDT gdt) {
        if (gdt == null) return;
        this.gdt = gdt;
    }

    public String getPubKey() {
        return pubKey;
    }

    public void setPubKey(String pubKey) {
        // A null argument is dropped, so pubKey keeps its previous value, which starts as the
        // empty string.
        if (pubKey == null) return;
        this.pubKey = pubKey;
    }

    public void setQq(QQ qq) {
        if (qq == null) return;
        this.qq = qq;
    }

    public QQ getQq() {
        return qq;
    }

    public Google getGoogle() {
        return google;
    }

    public void setGoogle(Google google) {
        if (google == null) return;
        this.google = google;
    }

    public AdMob getAdmob() {
        return admob;
    }

    public void setAdmob(AdMob admob) {
        if (admob == null) return;
        this.admob = admob;
    }

    public AppsFlyer getAppsFlyer() {
        return appsFlyer;
    }

    public void setAppsFlyer(AppsFlyer appsFlyer) {
        if (appsFlyer == null) return;
        this.appsFlyer = appsFlyer;
    }

    public OverseasRealName getOverseasRealName() {
        return overseasRealName;
    }

    /**
     * Has no null check: passing null replaces the section, and getOverseasRealName then returns
     * null.
     */
    public void setOverseasRealName(OverseasRealName overseasRealName) {
        this.overseasRealName = overseasRealName;
    }

    public static class GameConfig {
        /**
         * 是否调试模式
         */
        @SerializedName("debug")
        private boolean debug;

        //SDK版本
        @SerializedName("sdkVersion")
        private String sdkVersion;

        /**
         * 运行环境
         */
        @SerializedName("env")
        private int env;

        /**
         * 分配的游戏id
         */
        @SerializedName("gameId")
        private String gameId;

        /**
         * 分配的渠道id
         */
        @SerializedName("channelId")
        private String channelId;

        /**
         * 所属的渠道
         */
        @SerializedName("channel")
        private String channel;
        /**
         * 子渠道
         */
        @SerializedName("subChannel")
        private String subChannel;

        /**
         * 通行证地址
         */
        @SerializedName("passportUrl")
        private String passportUrl;

        /**
         * 支付地址
         */
        @SerializedName("paymentUrl")
        private String paymentUrl;

        /**
         * 日志地址
         */
        @SerializedName("trackingUrl")
        private String trackingUrl;

        /**
         * Like the other GameConfig strings, it stays null until the JSON or a setter supplies it.
         */
        @SerializedName("policyUrl")
        private String policyUrl;

        @SerializedName("termsUrl")
        private String termsUrl;

        /**
         * 默认登录的登录方式
         */
        @SerializedName("defaultLoginType")
        private String defaultLoginType;

        /**
         * 包名
         */
        @SerializedName("packageName")
        private String packageName;

        /**
         * Bound from a JSON array of integers; when the key is missing it stays null rather than
         * an empty array, so callers must check for null before iterating.
         */
        @SerializedName("payTypes")
        private int[] payTypes;


        /**
         * debug is a primitive boolean, so it reads false whenever the key is absent.
         */
        public boolean isDebug() {
            return debug;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        /**
         * env is a primitive int; a missing key leaves it 0, which looks the same as an explicit
         * 0.
         */
        public int getEnv() {
            return env;
        }

        public void setEnv(int env) {
            this.env = env;
        }

        public String getGameId() {
            return gameId;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getPassportUrl() {
            return passportUrl;
        }

        public void setPassportUrl(String passportUrl) {
            this.passportUrl = passportUrl;
        }

        public String getPaymentUrl() {
            return paymentUrl;
        }

        public void setPaymentUrl(String paymentUrl) {
            this.paymentUrl = paymentUrl;
        }

        public String getTrackingUrl() {
            return trackingUrl;
        }

        public void setTrackingUrl(String trackingUrl) {
            this.trackingUrl = trackingUrl;
        }

        public String getPolicyUrl() {
            return policyUrl;
        }

        public void setPolicyUrl(String policyUrl) {
            this.policyUrl = policyUrl;
        }

        public String getTermsUrl() {
            return termsUrl;
        }

        public void setTermsUrl(String termsUrl) {
            this.termsUrl = termsUrl;
        }

        public void setSubChannel(String subChannel) {
            this.subChannel = subChannel;
        }

        public String getSubChannel() {
            return subChannel;
        }

        public String getDefaultLoginType() {
            return defaultLoginType;
        }

        public void setDefaultLoginType(String defaultLoginType) {
            this.defaultLoginType = defaultLoginType;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public void setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * Returns the array itself, so a caller that changes its elements changes what every later
         * reader of this config sees.
         */
        public int[] getPayTypes() {
            return payTypes;
        }

        public void setPayTypes(int[] payTypes) {
            this.payTypes = payTypes;
        }
    }

    public static class AliYun {
        private String secret;

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }
    }

    /**
     * Three independent strings, each null when its key is missing; the section default only
     * ensures that the object itself exists.
     */
    public static class WeChat {
        private String appId;

        private String secret;

        private String partnerId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public void setPartnerId(String partnerId) {
            this.partnerId = partnerId;
        }
    }

    /**
     * appId and serverUrl are read independently, so one can be set while the other stays null.
     */
    public static class ThinkingData {
        private String appId;

        private String serverUrl;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public void setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
        }
    }

    public static class Bugly {
        private String appId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }

    /**
     * appId and placementId are separate keys, and each is null when absent.
     */
    public static class ToBid {
        private String appId;

        private String placementId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getPlacementId() {
            return placementId;
        }

        public void setPlacementId(String placementId) {
            this.placementId = placementId;
        }
    }

    /**
     * Reads "appId", "appKey" and "domain" from its section; any of them can be null on its own.
     */
    public static class AIHelp {
        private String appId;

        private String appKey;

        private String domain;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }
    }

    public static class JuLiang {
        private String appId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }

    public static class TrackingIO {
        private String appKey;

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }
    }

    /**
     * Both values are plain strings that are returned exactly as bound, with no checks on read.
     */
    public static class GDT {
        private String actionId;

        private String secret;

        public String getActionId() {
            return actionId;
        }

        public void setActionId(String actionId) {
            this.actionId = actionId;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }
    }

    public static class QQ {
        private String appId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }

    public static class Google {
        private String clientId;

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }
    }

    public static class AdMob {
        private String appId;

        private String rewardId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getRewardId() {
            return rewardId;
        }

        public void setRewardId(String rewardId) {
            this.rewardId = rewardId;
        }
    }

    public static class AppsFlyer {
        private String appId;

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }
    }

    /**
     * platformId is a primitive int, so a missing key leaves it 0, which looks the same as an
     * explicit 0.
     */
    public static class OverseasRealName {
        private int platformId;

        public int getPlatformId() {
            return platformId;
        }

        public void setPlatformId(int platformId) {
            this.platformId = platformId;
        }
    }

    /**
     * Holds its own payTypes array, read from the "payTypes" key inside its own section and kept
     * separate from GameConfig's payTypes; it is null when that key is missing.
     */
    public static class TengChun {
        private int[] payTypes;

        public int[] getPayTypes() {
            return payTypes;
        }

        public void setPayTypes(int[] payTypes) {
            this.payTypes = payTypes;
        }
    }

    public TengChun getTengChun() {
        return tengChun;
    }

    /**
     * Has no null check: passing null replaces the section, and getTengChun then returns null.
     */
    public void setTengChun(TengChun tengChun) {
        this.tengChun = tengChun;
    }
}
