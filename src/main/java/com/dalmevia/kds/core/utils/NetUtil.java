/*
 * Static helpers that read connectivity from ConnectivityManager, TelephonyManager and WifiManager
 * and report it as NETWORK_TYPE_* codes, booleans or strings. getNetworkState sorts the active
 * network by its legacy type, then tests its subtype with isMobile2G, isMobile3G and isMobile4G in
 * that order. getServerIP only attempts a DNS lookup after isNetworkAvailable succeeds. The
 * methods that take no Context get one through ActivityUtil and return a fallback value while it
 * yields no activity. Apart from constants, the class keeps no state between calls.
 */
package com.dalmevia.kds.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class NetUtil {
    private static final String THREEGWap = "3gwap";
    private static final String CMWAP = "cmwap";
    private static final String CTWAP = "ctwap";
    private static final String UNIWAP = "uniwap";
    private static final String TAG = "WS#";
    /**
     * These codes are plain ints that callers compare directly; getNetworkType can also return -1,
     * which is outside this set.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_2G = 1;
    public static final int NETWORK_TYPE_3G = 2;
    public static final int NETWORK_TYPE_WIFI = 3;
    public static final int NETWORK_TYPE_NONE = 4;
    public static final int NETWORK_TYPE_4G = 5;
    public static final int NETWORK_TYPE_REACHABLEVIAWWAN = 6;//蜂窝
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * @param context 上下文
     * @return 0:其他网络错误. 1:2g, 2:3g, 3:wifi, 4:没有可用网络, 5:4g, 6:蜂窝
     */
    public static int getNetworkState(Context context) {
        // A null context returns NETWORK_TYPE_UNKNOWN (0) before any system service is touched.
        if (context == null) {
            return 0;
        }
        int result = NETWORK_TYPE_UNKNOWN;
        // Any exception, including the NullPointerException from a missing ConnectivityManager, is
        // swallowed and leaves result at NETWORK_TYPE_UNKNOWN.
        try {

            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            // A missing or disconnected active network maps to NETWORK_TYPE_NONE (4), which
            // callers can tell apart from the 0 returned on failure.
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    result = NETWORK_TYPE_WIFI;
                    // isWiFiActive queries the active network a second time; if that check no
                    // longer sees connected WiFi, the result drops to NETWORK_TYPE_NONE.
                    if (!isWiFiActive(context)) {
                        result = NETWORK_TYPE_NONE;
                    }
                } else {
                    // The subtype is tested against the 2G list, then 3G, then 4G. For example,
                    // NETWORK_TYPE_HSPA gives 2 and NETWORK_TYPE_LTE gives 5; any subtype in none
                    // of the lists gives 6.
                    int subType = info.getSubtype();
                    if (isMobile2G(subType)) {
                        result = NETWORK_TYPE_2G;
                    } else if (isMobile3G(subType)) {
                        result = NETWORK_TYPE_3G;
                    } else if (isMobile4G(subType)) {
                        result = NETWORK_TYPE_4G;
                    } else {
                        result = NETWORK_TYPE_REACHABLEVIAWWAN; // 蜂窝
                    }
                }
            } else {
                result = NETWORK_TYPE_NONE;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 判断当前活动网络是否为已连接的 WiFi
     */
    public static boolean isWiFiActive(Context context) {
        // True only when an active network exists, is connected and has the legacy WiFi type; a
        // null context or any exception gives false, and the exception is logged.
        boolean result = false;
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cManager.getActiveNetworkInfo();
            if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "NetUtil_" + e.toString());
        }
        return result;
    }

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // The active network must be both available and connected; a null context, a null manager
        // or a thrown exception all fall through to false.
        if (context != null) {
            try {
                ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context
                        .CONNECTIVITY_SERVICE);
                if (cManager != null) {
                    NetworkInfo info = cManager.getActiveNetworkInfo();
                    if (info != null && info.isAvailable() && info.isConnected()) {
                        LogUtil.d(TAG, "NetUtil_isNetworkAvailable");
                        return true;
                    } else {
                        LogUtil.d(TAG, "NetUtil_isNetworkAvailable fail");
                    }
                }

            } catch (Exception e) {
                LogUtil.d(TAG, "NetUtil_" + e.toString());
            }
        }

        return false;
    }

    /**
     * Returns Build.VERSION.SDK_INT, or 0 if reading it throws.
     */
    public static int getPhoneSDKByInt() {
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (Exception e) {
        }

        return version;
    }

    /**
     * 获取MCC
     */
    public static String getMCC(Context context) {
        String result = null;
        if (context == null) {
            return result;
        }
        // The SIM operator string starts with the three-digit MCC, so its first three characters
        // are returned, e.g. "46001" gives "460"; a null or shorter string gives null.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager.getSimOperator();
        if (operator == null || operator.length() < 3) {
            return result;
        }

        result = operator.substring(0, 3);
        return result;
    }

    /**
     * 根据 URL 获取 host
     */
    public static String getHostNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String hostName = null;
        // java.net.URL does the parsing, so a string without a scheme throws MalformedURLException
        // and yields null; on success only the host is returned, without port or path.
        try {
            URL urlL = new URL(url);
            hostName = urlL.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return hostName;
    }

    /**
     * 根据 hostName 获取 IP
     */
    public static String getServerIP(Context context, String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            return null;
        }

        String ip = null;
        // DNS resolution runs only when isNetworkAvailable reports a connected network; otherwise,
        // or when resolution fails, the result is null.
        if (NetUtil.isNetworkAvailable(context)) {
            try {
                // getByName may block while the name resolves, so the time this call takes depends
                // on the resolver.
                InetAddress inetAddress = InetAddress.getByName(hostName);
                if (inetAddress != null) {
                    ip = inetAddress.getHostAddress();
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ip;
    }

    /**
     * 判断 WiFi 是否可用
     */
    public static boolean isWifiNetworkUp(Context context) {
        boolean wifi_inf = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every entry from getAllNetworkInfo is checked by case-insensitive type name; the loop
        // does not stop early, but any connected WIFI entry makes the result true.
        NetworkInfo[] netinfo = cm.getAllNetworkInfo();
        for (NetworkInfo inf : netinfo) {
            if (inf.getTypeName().equalsIgnoreCase("WIFI") && inf.isConnected()) {
                wifi_inf = true;
            }
        }
        return wifi_inf;
    }

    /**
     * 判断网络是否可用（包括 WiFi 和移动网络）
     */
    public static boolean isNetworkUp(Context context) {
        boolean wifi_inf = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netinfo = cm.getAllNetworkInfo();
        // Returns true at the first connected entry named WIFI or MOBILE; other types, such as
        // Ethernet, never count.
        for (NetworkInfo inf : netinfo) {
            if (inf.getTypeName().equalsIgnoreCase("WIFI") && inf.isConnected()) {
                wifi_inf = true;
                break;
            } else if (inf.getTypeName().equalsIgnoreCase("MOBILE") && inf.isConnected()) {
                wifi_inf = true;
                break;
            }
        }
        return wifi_inf;
    }


    //网络类型
    public static int getNetworkType() {
        // Reads NetworkCapabilities through the activity's application. Returns -1 when
        // ActivityUtil has no activity and NETWORK_TYPE_NONE when there are no capabilities for
        // the active network. Otherwise WiFi maps to NETWORK_TYPE_WIFI and cellular to
        // NETWORK_TYPE_3G whatever its generation.
        if (ActivityUtil.getInstance().getAct() != null) {
            ConnectivityManager cManager = (ConnectivityManager) ActivityUtil.getInstance().getAct().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = cManager.getNetworkCapabilities(network);

            if (networkCapabilities == null) {
                return NetUtil.NETWORK_TYPE_NONE;
            } else {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return NetUtil.NETWORK_TYPE_WIFI;
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return NetUtil.NETWORK_TYPE_3G;
                } else {
                    return NetUtil.NETWORK_TYPE_UNKNOWN;
                }
            }
        }
        return -1;
    }

    public static String getWifiNetworkRssi() {
        // Gives three kinds of string: the RSSI in dBm as a decimal number when WiFi is connected,
        // a fixed message when it is not, and "" when no activity exists. Callers must tell these
        // apart by their content.
        if (ActivityUtil.getInstance().getAct() != null) {
            WifiManager manager = (WifiManager) ActivityUtil.getInstance().getAct().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            int rssi;
            if (isWifiConnected(ActivityUtil.getInstance().getAct().getApplicationContext())) {
                rssi = info.getRssi();
                return String.valueOf(rssi);
            } else {
                return "disconnect or not enable";
            }

        }
        return "";
    }

    /**
     * 判断 WiFi 是否已连接.
     */
    private static boolean isWifiConnected(Context context) {
        // Looks up the WiFi network by legacy type rather than the active network, so it can
        // report true while a different network is active.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
            return true;
        return false;
    }

    /**
     * Each call registers a new PhoneStateListener for LISTEN_SIGNAL_STRENGTHS. Its only effect is
     * logging signalStrength.getLevel() every time the strength changes.
     */
    public static void getMobileNetworkSignal() {

        if (ActivityUtil.getInstance().getAct() != null) {

            // If hasSimCard reports no card, this logs an error and registers nothing.
            if (!hasSimCard(ActivityUtil.getInstance().getAct().getApplicationContext())) {
                Log.e(TAG, "getMobileNetworkSignal: no sim card");
                return;
            }
            final TelephonyManager telephonyManager = (TelephonyManager) ActivityUtil.getInstance().getAct().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        Log.e(TAG, "01 Current mobileNetworkSignal：" + signalStrength.getLevel() + " dBm");
                    }
                }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }

        }

    }

    /**
     * Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no card; every other state, including
     * locked or not ready, counts as present.
     */
    private static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    /**
     * GPRS, EDGE, CDMA, 1xRTT and iDEN are classed as 2G for getNetworkState.
     */
    private static boolean isMobile2G(int networkType) {
        return networkType == TelephonyManager.NETWORK_TYPE_GPRS || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                || networkType == TelephonyManager.NETWORK_TYPE_CDMA || networkType == TelephonyManager.NETWORK_TYPE_1xRTT
                || networkType == TelephonyManager.NETWORK_TYPE_IDEN;
    }

    /**
     * UMTS, the three EVDO revisions, the HSPA family and eHRPD are classed as 3G.
     */
    private static boolean isMobile3G(int networkType) {
        return networkType == TelephonyManager.NETWORK_TYPE_UMTS || networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
                || networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
                || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                || networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                || networkType == TelephonyManager.NETWORK_TYPE_HSPA
                || networkType == TelephonyManager.NETWORK_TYPE_EVDO_B
                || networkType == TelephonyManager.NETWORK_TYPE_EHRPD
                || networkType == TelephonyManager.NETWORK_TYPE_HSPAP;
    }

    /**
     * Only LTE counts as 4G, so any other subtype falls through to NETWORK_TYPE_REACHABLEVIAWWAN
     * in getNetworkState.
     */
    private static boolean isMobile4G(int networkType) {
        return networkType == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
