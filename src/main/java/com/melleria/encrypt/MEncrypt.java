/*
 * Holds static helpers that convert between bytes and lowercase hex text and that build an 8-byte
 * DES key spec, plus native string functions whose code lives in the library loaded when the class
 * initializes. The hex helpers are inverses for even-length hex input, so bytes survive a round
 * trip.
 */
package com.melleria.encrypt;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

public class MEncrypt {

    static {
        // Runs once, at class initialization, before any native method can be called; if the
        // library cannot be found, an UnsatisfiedLinkError is thrown and the class is unusable.
        System.loadLibrary("mcrypt");
    }

    /**
     * 二进制转字符串
     */
    public static String byteArr2HexStr(byte[] arrB) throws Exception {
        int iLen = arrB.length;
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            int intTmp = arrB[i];
            // Turns a signed byte into its 0..255 value, e.g. -1 becomes 255 and prints as "ff".
            while (intTmp < 0) {
                intTmp = intTmp + 256;
            }
            // Pads values below 16 so each byte yields exactly two digits, e.g. 10 gives "0a";
            // output length is twice the input length.
            if (intTmp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString();
    }

    /**
     * 字符串转二进制
     */
    public static byte[] hexStr2ByteArr(String strIn) throws Exception {
        byte[] arrB = strIn.getBytes();
        int iLen = arrB.length;
        byte[] arrOut = new byte[iLen / 2];
        // Input must have even length: each step reads two characters, so "0aff" yields {10, -1},
        // because 255 cast to byte is -1.
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(arrB, i, 2);
            arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
        }
        return arrOut;
    }

    public static Key getKey(byte[] arrBTmp) {
        // The key is always 8 bytes: longer input is cut after 8, and shorter input leaves the
        // trailing bytes zero.
        byte[] arrB = new byte[8];
        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }
        return new SecretKeySpec(arrB, "DES");
    }

    public static native String ADesEncodeNative(String str);

    public static native String ADesDecodeNative(String str);

    public static native String BDesEncodeNative(String str);

    public static native String BDesDecodeNative(String str);

    public static native String CDesEncodeNative(String str, String sdkId);

    public static native String CDesDecodeNative(String str, String sdkId);

    public static native String AAesEncodeNative(String str);

    public static native String AAesDecodeNative(String str);

    public static native String BAesEncodeNative(String str);

    public static native String BAesDecodeNative(String str);

    public static native String CAesEncodeNative(String str);

    public static native String CAesDecodeNative(String str);

    public static native String DAesEncodeNative(String str);

    public static native String DAesDecodeNative(String str);

    public static native String EAesEncodeNative(String str);

    public static native String EAesDecodeNative(String str);

}
