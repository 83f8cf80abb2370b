/*
 * Answers connectivity questions from the Android ConnectivityManager and TelephonyManager:
 * whether Wi-Fi or any network is up, whether the active network offers internet or has been
 * validated, what kind of link it is, and the SIM's country code. The static checks are
 * independent of each other; each one asks the system service afresh and keeps no state. The
 * nested receiver is the only stateful part. A single shared instance is registered for
 * connectivity broadcasts together with one static listener, and each broadcast is routed to that
 * listener as connected or disconnected until unregistration clears it.
 */
package com.drataro.commonsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public class NetUtils {

    /**
     * Returns the first three characters of the SIM operator string, which the telephony API
     * reports as country code followed by network code. A null context gives null, and so does an
     * operator string shorter than three characters, such as the empty value reported when no SIM
     * is ready.
     */
    public static String getMCC(Context context) {
        if (context == null) { return null; }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        // For a five-character operator string, substring(0, 3) keeps characters 0 to 2 and drops
        // the two-character network code.
        if (operator != null && operator.length() >= 3) { return operator.substring(0, 3); }
        return null;
    }

    /**
     * Scans every interface the system reports, not only the active one, and returns true as soon
     * as any interface whose type name is WIFI, in any case, is connected.
     */
    public static boolean isWifiNetworkUp(Context context)
    {
        ConnectivityManager connectivityMgr = (ConnectivityManager)context.getSystemService("connectivity");
        NetworkInfo[] infoArray = connectivityMgr.getAllNetworkInfo();
        int count = infoArray.length;
        for (int index = 0; index < count; ++index)
        {
            NetworkInfo info = infoArray[index];
            if ((info.getTypeName().equalsIgnoreCase("WIFI")) && (info.isConnected())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like isWifiNetworkUp but accepts a connected MOBILE interface as well. Interfaces of
     * any other type never count, so a device online only through ethernet gets false.
     */
    public static boolean isNetworkUp(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo[] arrayOfNetworkInfo;
        int j = (arrayOfNetworkInfo = connectivityMgr.getAllNetworkInfo()).length;
        for (int i = 0; i < j; i++) {
            NetworkInfo info = arrayOfNetworkInfo[i];
            if (info.getTypeName().equalsIgnoreCase("WIFI")) {
                if (info.isConnected()) return true;
            } else if ((info.getTypeName().equalsIgnoreCase("MOBILE"))
                    && (info.isConnected())) { return true; }
        }
        return false;
    }

    /**
     * Reports the empty string when there is no ConnectivityManager. It reports NO_NET when the
     * active network is missing or not connected, WIFI for Wi-Fi, and a generation label or the
     * raw subtype name for mobile. A connected active network of any other type, such as ethernet,
     * also leaves the empty string.
     */
    public static String getNetworkType(Context context) {
        String type = "";
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con == null) return type;
        NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
        if ((activeNetInfo != null) && (activeNetInfo.isConnected())) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                type = "WIFI";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int netType = activeNetInfo.getSubtype();
                // The subtype name is loaded first so that the default branch can fall back to it
                // for subtypes the switch does not list.
                type = activeNetInfo.getSubtypeName();
                switch (netType) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        type = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = "4G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        type = "5G";
                        break;
                    // For a subtype name of WCDMA the result becomes 3G; any other unlisted name
                    // is returned unchanged as the label.
                    default:
                        // 按子类型名称识别 3G 网络，其余返回子类型名称
                        if (type.equalsIgnoreCase("TD-SCDMA") || type.equalsIgnoreCase("WCDMA") || type.equalsIgnoreCase("CDMA2000")) {
                            type = "3G";
                        }
                }
            }
        } else {
            // Also reached when getActiveNetworkInfo returns null, so callers cannot tell no
            // network apart from a network that is still connecting.
            type = "NO_NET";
        }
        return type;
    }

    /**
     * Uses the newer Network and NetworkCapabilities API on the active network only. It is true
     * only when that network declares internet capability and runs over Wi-Fi, cellular, ethernet
     * or Bluetooth. Any missing object or thrown exception yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) { return available; }
            Network activeNetwork = connMgr.getActiveNetwork();
            if (activeNetwork == null) { return available; }
            NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities == null) { return available; }

            // Internet capability means the network claims to reach the internet, not that this
            // was checked; isNetworkOnline checks validation instead.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                // 未连接wifi，也未激活蜂窝网络
                if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    && !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    return available;
                }

                // Reached only when at least one of the four transports is present, so a VPN-only
                // or other transport network stays false.
                available = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return available;
    }

    /**
     * Starts at true and returns the validated flag of the active network when capabilities are
     * available. When the capabilities are null, or anything throws, the true default is returned,
     * so an unknown state is reported as online.
     */
    public static boolean isNetworkOnline(Context context) {
        boolean result = true;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities networkCaps = connMgr
                    .getNetworkCapabilities(connMgr.getActiveNetwork());
            // getNetworkCapabilities gives null when there is no active network, which leaves
            // result at true.
            if(networkCaps != null) {
                result = networkCaps
                        .hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断是否是wifi联接
     */
    public static boolean isWiFi(Context context) {
        // Only the type of the active network is compared; its connected state is not checked,
        // unlike getNetworkType.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Mirrors isWiFi for the mobile type, with the same lack of a connected-state check.
     */
    public static boolean isMobile(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connManager != null ? connManager.getActiveNetworkInfo() : null;
        if (activeNetworkInfo != null
                && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * A single receiver instance, held by InstanceHolder, is shared by registerReceiver and
     * unRegisterReceiver, so the instance that is unregistered is always the one that was
     * registered.
     */
    public static final class NetWorkChangeReceiver extends BroadcastReceiver {

        public interface OnNetStateChangeListener {
            void onNetConnected(NetworkInfo info);

            void onNetDisconnected();
        }

        /**
         * Static and shared by every caller; only one listener can be active, and each
         * registration replaces the previous one.
         */
        private static OnNetStateChangeListener mNetStateChangeListener;

        /**
         * Ignores any action other than the connectivity change. It reads the active network at
         * the time of delivery rather than from the intent extras, and calls the listener on the
         * thread that delivers the broadcast.
         */
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (manager == null) return;

                NetworkInfo info = manager.getActiveNetworkInfo();
                Map<String,Object> v = new HashMap<>();
                v.put("point", "change");
                // isAvailable rather than isConnected decides the branch, so a network that is
                // available but still connecting is passed to onNetConnected.
                if (info != null && info.isAvailable()) {
                    if (mNetStateChangeListener != null) {
                        mNetStateChangeListener.onNetConnected(info);
                    }
                    v.put("status", "1");
                } else {
                    if (mNetStateChangeListener != null) {
                        mNetStateChangeListener.onNetDisconnected();
                    }
                    v.put("status", "0");
                }
                v.put("ts", System.currentTimeMillis());
            }
        }

        /**
         * The receiver is registered before the listener is stored. A broadcast delivered in
         * between would see the previous listener or none.
         */
        public static void registerReceiver(Context context, OnNetStateChangeListener listener) {
            final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registering a sticky broadcast such as the connectivity action can deliver the
            // current state right away through onReceive.
            context.registerReceiver(InstanceHolder.INSTANCE, filter);
            mNetStateChangeListener = listener;
        }

        /**
         * Context.unregisterReceiver throws IllegalArgumentException if the shared instance is not
         * registered on this context, so calls must pair with registerReceiver.
         */
        public static void unRegisterReceiver(Context context) {
            context.unregisterReceiver(InstanceHolder.INSTANCE);
            mNetStateChangeListener = null;
        }

        /**
         * The holder class is loaded on first access to INSTANCE, which builds the receiver lazily
         * and once under the JVM's class-initialisation lock.
         */
        private static class InstanceHolder {
            private static final NetWorkChangeReceiver INSTANCE = new NetWorkChangeReceiver();
        }
    }

}
