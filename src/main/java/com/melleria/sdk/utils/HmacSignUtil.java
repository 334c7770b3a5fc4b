/*
 * Signs a UTF-8 string with HMAC-SHA1 under a UTF-8 key and returns lowercase hex.
 */
package com.melleria.sdk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HmacSHA1 签名
 */
public class HmacSignUtil {

    /**
     * 返回 HmacSHA1(data, key) 的小写十六进制
     */
    public static String HmacSHA1Encrypt(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        // SHA-1 digests are 20 bytes, so the result is always 40 characters.
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking gives 0..255, so byte -1 prints "ff" and 10 prints "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
