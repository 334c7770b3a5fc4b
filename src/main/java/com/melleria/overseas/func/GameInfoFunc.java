/*
 * Exposes game config values and a log overlay as static plugin functions. Each getter reads the
 * current GameInfo from ConfigService on every call, with no caching.
 */
package com.melleria.overseas.func;

import android.app.Activity;

import com.melleria.base.BaseManager;
import com.melleria.config.ConfigService;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.log.export.UIExporter;
import com.pellarix.framework.plug.annotation.AFunc;
import com.pellarix.framework.plug.annotation.AFuncMethod;

@AFunc
public class GameInfoFunc {

    @AFuncMethod
    public static String getGame() {
        return ConfigService.getService().getGameInfo().getGame();
    }

    @AFuncMethod
    public static String getChannel() {
        return ConfigService.getService().getGameInfo().getChannel();
    }

    @AFuncMethod
    public static String getMedia() {
        return ConfigService.getService().getGameInfo().getMedia();
    }

    @AFuncMethod
    public static String getScreenOrientation() {
        return ConfigService.getService().getGameInfo().getScreenOrientation();
    }

    @AFuncMethod
    public static void showLogcat() {
        // A main activity must already be registered with BaseManager. The overlay spans the full
        // screen width and half the height in pixels; for example, 1080x1920 gives 1080x960.
        Activity curActivity = BaseManager.getInstance().getMainActivity();
        int screenWidth = curActivity.getResources().getDisplayMetrics().widthPixels;
        int screenHigh = curActivity.getResources().getDisplayMetrics().heightPixels;
        // Each call adds a further exporter to MLog.
        MLog.addExporter(new UIExporter(BaseManager.getInstance().getMainActivity(), screenWidth, screenHigh / 2,false));
    }
}
