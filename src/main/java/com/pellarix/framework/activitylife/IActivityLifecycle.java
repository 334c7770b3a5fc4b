/*
 * Mirrors the seven Application.ActivityLifecycleCallbacks methods with identical parameters, and
 * adds register and unRegister, which take the Application an implementation attaches to or
 * detaches from.
 */
package com.pellarix.framework.activitylife;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * ActivityLifecycleManager 转发给外部监听的 Activity 生命周期回调
 */
public interface IActivityLifecycle {

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void register(Application application);

    void unRegister(Application application);
}
