/*
 * Maps channel type codes to display names. For example, "2" gives "Facebook", and any code that
 * is not mapped gives null.
 */
package com.melleria.sdk.utils;

import java.util.HashMap;
import java.util.Map;

public class ChannelUtil {
    public static final String CHANNEL_GOOGLEPLAY = "1";
    public static final String CHANNEL_FACEBOOK = "2";
    public static final String CHANNEL_TWITTER = "4";

    /**
     * Filled once in the static block below. Nothing shown changes it afterwards.
     */
    static Map<String, String> mChannelTypeMap;

    static {
        mChannelTypeMap = new HashMap<>();
        mChannelTypeMap.put(CHANNEL_GOOGLEPLAY, "Googleplay");
        mChannelTypeMap.put(CHANNEL_FACEBOOK, "Facebook");
        mChannelTypeMap.put(CHANNEL_TWITTER, "Twitter");

    }

    public static String getChannelName(String type){
        return mChannelTypeMap.get(type);
    }

}
