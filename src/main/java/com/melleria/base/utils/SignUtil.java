package com.melleria.base.utils;

/**
 * 下单签名
 */
public class SignUtil {

    /**
     * sign = md5(channelNo + game + gameOrderNo + amount + sid + key), 小写
     */
    public static String getOrderSign(String key, String channelNo, String game, String gameOrderNo, String amount, String sid) {
        return MD5Util.getMd5(channelNo + game + gameOrderNo + amount + sid + key);
    }
}
