/*
 * Forwards the lifecycle callbacks of the game's main activity, and of no other activity, to the
 * plugin subject. On creation it also records that activity with BaseManager and LoginHelper.
 * isMain matches the configured name either exactly or, when that name starts with a dot, as a
 * suffix. A stopped flag remembers a stop, so the next start is preceded by a restart notice.
 * Activity results, configuration changes and permission results are forwarded without the
 * main-activity check, and permission results reach PermissionUtil before the plugins.
 */
package com.melleria.base.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.melleria.base.BaseManager;
import com.melleria.overseas.login.LoginHelper;
import com.melleria.sdk.utils.PermissionUtil;
import com.melleria.config.ConfigService;
import com.pellarix.framework.activitylife.IActivityLifecycle;
import com.pellarix.framework.plug.AndroidLifeSubject;

/**
 * 游戏主 Activity（MELLERIA_MAIN_ACTIVITY）的生命周期转发给所有插件（AndroidLifeSubject），
 * 并记录为 BaseManager 的主 Activity
 */
public class ActivityLifecycle implements IActivityLifecycle {

    /**
     * Set when the main activity stops and cleared when it is created; a start while it is true
     * fires onRestart before onStart.
     */
    private boolean stopped;

    /**
     * Holder idiom: the single instance is built on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class Holder {
        private static final ActivityLifecycle INSTANCE = new ActivityLifecycle();
    }

    public static ActivityLifecycle getInstance() {
        return Holder.INSTANCE;
    }

    private boolean isMain(Activity activity) {
        String main = ConfigService.getService().getGameInfo().getMainactivity();
        String name = activity.getClass().getName();
        // Example: a configured ".GameActivity" matches com.melleria.example.GameActivity by
        // suffix. A null configured name matches nothing, so then no lifecycle event is forwarded.
        return main != null && (name.equals(main) || (main.startsWith(".") && name.endsWith(main)));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isMain(activity)) {
            BaseManager.getInstance().registerActivity(activity);
            LoginHelper.getInstance().setContext(activity);
            // Cleared here so that a recreated main activity does not get onRestart before its
            // first onStart.
            stopped = false;
            AndroidLifeSubject.getInstanse().onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isMain(activity)) {
            if (stopped) {
                AndroidLifeSubject.getInstanse().onRestart();
            }
            AndroidLifeSubject.getInstanse().onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isMain(activity)) {
            AndroidLifeSubject.getInstanse().onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isMain(activity)) {
            AndroidLifeSubject.getInstanse().onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isMain(activity)) {
            stopped = true;
            AndroidLifeSubject.getInstanse().onStop();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isMain(activity)) {
            AndroidLifeSubject.getInstanse().onDestroy();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void register(Application application) {
    }

    @Override
    public void unRegister(Application application) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        AndroidLifeSubject.getInstanse().onActivityResult(requestCode, resultCode, intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        AndroidLifeSubject.getInstanse().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtil sees the result before the plugins do.
        PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        AndroidLifeSubject.getInstanse().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
