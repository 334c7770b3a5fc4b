/*
 * Hashes UTF-8 text with MD5 into 32 hex digits, lowercase from getMd5 and uppercase from getMD5,
 * which builds on it.
 */
package com.melleria.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 摘要(UTF-8): getMD5 返回大写十六进制, getMd5 返回小写十六进制; 出错返回 ""
 */
public class MD5Util {

    public static String getMD5(String content) {
        return getMd5(content).toUpperCase();
    }

    public static String getMd5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte gives
                // exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
