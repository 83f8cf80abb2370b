/*
 * Hashes a string with MD5 and renders the digest as fixed-width lowercase hex.
 */
package com.drataro.commonsdk.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 字符串处理工具类
 */

public class StringUtils {
    
    /**
     * Returns null instead of throwing when hashing fails, including when msg is null. The bytes
     * come from the platform default charset.
     */
    public static String md5(String msg){
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(msg.getBytes());
            byte[] digestBytes = digest.digest();
            return toHex(digestBytes);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    private static String toHex(byte[] data) {
        BigInteger b = new BigInteger(1,data);
        // Pads to two hex digits per byte. A 16-byte digest gives "%032x", so a digest whose first
        // byte is 0 still prints 32 characters.
        String format = "%0" + (data.length << 1) + "x";
        return String.format(Locale.ENGLISH, format,b);
    }
}
