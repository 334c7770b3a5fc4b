/*
 * Percent-encodes an order string with Uri.encode, leaving the listed letters, digits and URL
 * punctuation as they are. For example, "a b" becomes "a%20b".
 */
package com.melleria.sdk.utils;

import android.net.Uri;

public class UriEncodeUtil{

    private static final String ALLOWED_URI_CHARS = "!$&'()*+,-./0123456789:;" + "=?@ABCDEFGHIJKLMNOPQRSTUVWXYZ_" + "abcdefghijklmnopqrstuvwxyz~";

    public static String encodeOrder(String order){
        try{
            order = Uri.encode(order, ALLOWED_URI_CHARS);
        }catch(Exception ignored){}

        return order;
    }
}
