/*
 * Static helpers that read device identifiers from Build, Settings and the network interfaces,
 * plus glCall, which hands a script statement to the Cocos2d-x GL thread for evaluation. AppSdk
 * uses glCall to deliver login, pay and logout results to script.
 */
package com.belrelix.android.javascript;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public final class DDUtil {
    public static String getSn() {
        return Build.SERIAL;
    }

    public static String getOS() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getMacAddress() {
        try {
            // Only the interface named wlan0, ignoring case, is read; the first match ends the
            // loop.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res = new StringBuilder();
                // Each byte becomes two uppercase hex digits and a colon, and negative bytes print
                // as their unsigned value, so bytes 0A and -1 give "0A:FF:" and, once the trailing
                // colon is dropped, "0A:FF".
                for (byte b : macBytes) {
                    res.append(String.format("%02X:", b));
                }

                if (res.length() > 0) {
                    res.deleteCharAt(res.length() - 1);
                }
                return res.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when no wlan0 exists or the lookup throws; this yields the text null, whereas a
        // missing hardware address yields an empty string.
        return "null";
    }

    public static String getAndroidId(Activity acti){//android_id
        return Settings.System.getString(acti.getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * cmd runs later on the GL thread, not before this returns, so callers must pass a complete
     * script statement.
     */
    public static void glCall(Cocos2dxActivity acti, final String cmd) {
        acti.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(cmd);
            }
        });
    }
}
