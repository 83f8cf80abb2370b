/*
 * Request signing: HttpUtils.postContainSign appends signCRC32 of the JSON body (with "\/" read as
 * "/") to the url as its last path segment, so the server can check the body it got against it.
 * The signature is the CRC32 of the text's UTF-8 bytes in lowercase hex.
 */
package com.drataro.core.utils;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class SecurityUtils {

    public static String signCRC32(String content) {
        CRC32 crc32 = new CRC32();
        crc32.update(content.getBytes(StandardCharsets.UTF_8));
        return Long.toHexString(crc32.getValue());
    }
}
