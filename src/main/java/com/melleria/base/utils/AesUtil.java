/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode under a fixed key and IV built from
 * constant strings. Output is unwrapped Base64, optionally URL-encoded. The class also hands out
 * fixed salt strings. Each call builds a new Cipher, so no cipher state is shared between calls,
 * and failures are logged and returned as null.
 */
package com.melleria.base.utils;

import android.util.Base64;

import com.pellarix.framework.log.MLog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK 与服务端共用的密钥和 AES 加密: AES/CBC/PKCS5Padding, 结果为 Base64(NO_WRAP)
 */
public class AesUtil {

    /**
     * AES needs the key to be 16, 24 or 32 UTF-8 bytes and the IV 16 bytes; a string of any other
     * length makes every call fail and return null.
     */
    private static final String KEY = "MlhTjoXeaMja8Yx6";
    private static final String IV = "MlrSdkAesIv2Nc7R";

    /**
     * 登录 cookie / 签名用的盐
     */
    public static String getVendorName() {
        return "melleria_vendor_k3Qz";
    }

    /**
     * 支付 cookie 用的盐
     */
    public static String getPayTag() {
        return "melleria_pay_t7Wn";
    }

    /**
     * 支付通知 token 用的盐
     */
    public static String G1() {
        return "melleria_g1_r5Hx";
    }

    /**
     * 加密, 不做 URL 编码
     */
    public static String encrypt(String content) {
        return aesEncrypt(content, false);
    }

    /**
     * 加密并 URL 编码
     */
    public static String aesEncrypt(String content) {
        return aesEncrypt(content, true);
    }

    /**
     * 加密; encode 为 true 时再做 URL 编码(UTF-8). content 为 null 或出错时返回 null
     */
    public static String aesEncrypt(String content, boolean encode) {
        if (content == null) {
            return null;
        }
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
            String result = Base64.encodeToString(data, Base64.NO_WRAP);
            // With encode true, the Base64 characters '+', '/' and '=' become %2B, %2F and %3D, so
            // the text can sit in a URL or form value.
            return encode ? URLEncoder.encode(result, "UTF-8") : result;
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    /**
     * encrypt 的逆运算(服务端读取请求体用), 出错返回 null
     */
    public static String decrypt(String content) {
        try {
            // Expects plain Base64 as encrypt produces it; a URL-encoded result from
            // aesEncrypt(content) must be URL-decoded before it comes here.
            byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
