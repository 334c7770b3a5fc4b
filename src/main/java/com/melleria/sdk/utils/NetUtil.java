/*
 * Walks the device's network interfaces in enumeration order and returns the first IPv4 address
 * that is not loopback.
 */
package com.melleria.sdk.utils;

import android.content.Context;

import com.pellarix.framework.log.MLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {

    /**
     * The device's first non-loopback IPv4 address, or "" when there is none.
     */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is logged and ends the search with "".
            MLog.e(e);
        }
        return "";
    }
}
