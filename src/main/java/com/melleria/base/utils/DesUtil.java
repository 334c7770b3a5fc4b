/*
 * Encrypts order-number text with single DES in ECB mode under a fixed key, giving lowercase hex,
 * and reverses that. Each call builds its own Cipher, and any failure, including malformed input,
 * yields null.
 */
package com.melleria.base.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 订单号(leitingNo)的 DES 加解密: DES/ECB/PKCS5Padding, 密文为小写十六进制; 出错返回 null
 */
public class DesUtil {

    /**
     * DES uses 8 key bytes, so the UTF-8 form of this string must supply them.
     */
    private static final String KEY = "MlrDes8k";

    /**
     * 服务端生成订单号用
     */
    public static String encrypt(String content) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(data.length * 2);
            for (byte b : data) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String content) {
        try {
            // Each pair of hex digits becomes one byte: "0a" gives 10, and "ff" parses to 255,
            // which the cast turns into -1. An odd trailing digit is dropped, and a non-hex pair
            // throws and gives null.
            byte[] data = new byte[content.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(content.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DES"));
        return cipher;
    }
}
