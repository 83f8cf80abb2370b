/*
 * Collects stateless helpers around an Android context: package queries, opening the store
 * listing, hashing and signing, AES decryption of hex strings, permission checks and a coarse
 * network-type label. The crypto methods share toHex and toByte for hex conversion. Several
 * helpers swallow failures and return a fallback such as null, false, Integer.MIN_VALUE or
 * "unknown" instead of throwing.
 */
package com.dalmevia.kds.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean exist = false;
        PackageInfo pinfo = null;
        // A missing package throws NameNotFoundException, which is printed and leaves pinfo null,
        // so the result is false.
        try {
            pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pinfo != null) {
            exist = true;
        }
        return exist;
    }

    public static void storeReview(Context localContext) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Tries the store app's URI scheme first. resolveActivity is checked before each start, so
        // startActivity only runs when some activity handles the intent.
        intent.setData(Uri.parse("market://details?id=" + localContext.getPackageName()));
        if (intent.resolveActivity(localContext.getPackageManager()) != null) {
            localContext.startActivity(intent);
        } else {
            // Falls back to the web page of the same listing; if nothing handles that either, the
            // method returns having done nothing.
            intent.setData(Uri.parse("https://play.google" +
                    ".com/store/apps/details?id=" + localContext.getPackageName()));
            if (intent.resolveActivity(localContext.getPackageManager()) != null) {
                localContext.startActivity(intent);
            }
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Throwable e) {
            // Any failure yields Integer.MIN_VALUE, so callers can tell a failed lookup apart from
            // a returned code.
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Get app version name
     */
    public static String getAppVersionName(Context context) {
        String versionName = "unknown";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Throwable ignored) {
        }

        // A null or empty versionName falls back to the same "unknown" as a failed lookup.
        return TextUtils.isEmpty(versionName) ? "unknown" : versionName;
    }

    public static String getAppName(Context context) {
        PackageManager pm;
        String appName = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            // A failed lookup is printed and leaves appName null.
            appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset. A null str throws inside the try and
            // yields null. A success returns 32 hex characters via toHex.
            md.update(str.getBytes());
            return toHex(md.digest());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 使用 HMAC-SHA256 进行消息签名，并把签名后的字符串使用Base64编码
     *
     * @return 签名后的字符串
     */
    public static String encryptHmacSha256(String content, String secret) {
        String hash = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            mac.init(secretKeySpec);
            byte[] bytes = mac.doFinal(content.getBytes());
            // The MAC is 32 bytes, so the hex string has 64 characters and its NO_WRAP Base64 form
            // has 88 characters on one line. Base64 encodes the hex text, not the raw MAC bytes.
            String hmacHex = toHex(bytes);

            hash = Base64.encodeToString(hmacHex.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static String decryptAES(String cipher, String password) {
        String decrypted = null;
        try {
            byte[] key = password.getBytes("UTF-8");
            // MD5 always yields 16 bytes, so a password of any length becomes an AES-128 key.
            key = MessageDigest.getInstance("MD5").digest(key);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher1 = Cipher.getInstance("AES");
            cipher1.init(Cipher.DECRYPT_MODE, skeySpec);

            // The cipher argument is hex text decoded by toByte. Bad hex, a wrong key or a
            // decryption error throws and is caught, leaving null. Plaintext bytes are decoded
            // with the platform default charset.
            decrypted = new String(cipher1.doFinal(toByte(cipher)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    private static String toHex(byte[] buffer) {
        // Signum 1 reads the bytes as an unsigned magnitude. toString(16) drops leading zeros, and
        // the padding step below restores them.
        BigInteger bi = new BigInteger(1, buffer);
        String hex = bi.toString(16);
        // Example: {0x00, 0x0f} gives hex "f" and padding 4 - 1 = 3, so the format "%04x" returns
        // "000f". A full-length value is returned as is.
        int paddingLength = (buffer.length << 1) - hex.length();
        if (paddingLength > 0) {
            return String.format(Locale.ENGLISH, "%0" + (buffer.length << 1) + 'x', bi);
        } else {
            return hex;
        }
    }

    // 16进制字符串转字节数组
    private static byte[] toByte(String hexString) {
        // Reads two characters per byte and ignores an odd trailing character. Example: "0aff"
        // gives {0x0a, -1}, since byteValue keeps the low 8 bits of 255. Non-hex text throws
        // NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    /**
     * Determines whether the app has been granted a particular permission.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        // A null permission counts as not granted and is never passed to ContextCompat.
        if (permission != null) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }

    }

    /**
     * 获取网络类型：WIFI, NO_NET, 2G, 3G, 4G, 5G
     */
    public static String getNetworkType(Context context) {
        String netType = "";
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the result is the empty string.
        if (connMgr == null) {
            return netType;
        }
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            netType = "NO_NET";
            return netType;
        }
        // Only Wi-Fi and mobile get a label; any other connected type, such as Ethernet, returns
        // the empty string.
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // The subtype name is the default label, and the switch overwrites it for known
            // subtypes. An unlisted subtype keeps its raw name unless the check below maps it.
            netType = networkInfo.getSubtypeName();
            int subType = networkInfo.getSubtype();
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 2.15Mbps 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3.1Mbps 3G
                case TelephonyManager.NETWORK_TYPE_HSDPA: // 2~14.4Mbps 3G
                case TelephonyManager.NETWORK_TYPE_HSUPA: // 5.76Mbps 3G
                case TelephonyManager.NETWORK_TYPE_HSPA: // 700Kbps~1.7Mbps 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // 14.7Mbps 3G
                case TelephonyManager.NETWORK_TYPE_HSPAP: // 10~20Mbps 3G
                case TelephonyManager.NETWORK_TYPE_EHRPD: // 1.2~13Mbps 3G
                case TelephonyManager.NETWORK_TYPE_UMTS: // 400~7000Kbps 3G
                    netType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE: // 100Mbps 4G
                    netType = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_NR: // 5G
                    netType = "5G";
                    break;
            }
            // Maps three 3G subtype names case-insensitively. Example: a subtype named "WCDMA"
            // that no case matched becomes "3G".
            if (netType.equalsIgnoreCase("TD-SCDMA") || netType
                    .equalsIgnoreCase("WCDMA") || netType
                    .equalsIgnoreCase("CDMA2000")) { // 中国3G：联通WCDMA; 电信CDMA2000; 移动
                // TD-SCDMA
                netType = "3G";
            }
        }
        return netType;
    }

}
