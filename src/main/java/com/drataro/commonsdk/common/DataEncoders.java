/*
 * Stateless static helpers that turn byte arrays into text.
 */
package com.drataro.commonsdk.common;

import android.util.Base64;

/**
 * 请求签名用到的编码：小写十六进制与标准 Base64（不换行）
 */
public class DataEncoders {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String bytesToHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops the sign bits Java extends for negative bytes; e.g.
            // byte -1 (0xFF) gives index 15 twice, "ff".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    public static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
