/*
 * Tracks live activities by adding each one on creation and removing it on destruction, and
 * forwards every lifecycle event to one optional external IActivityLifecycle. register and
 * unRegister attach this object to an Application and pass the same call on to the external
 * callback. finishAllActivity uses the tracked list to close each activity still alive.
 */
package com.pellarix.framework.activitylife;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Filled only by onActivityCreated and emptied by onActivityDestroyed, so it holds just
     * activities created after register was called.
     */
    public volatile List<Activity> activities;
    /**
     * At most one external callback; setting a new one replaces the previous, and null leaves it
     * unchanged.
     */
    public IActivityLifecycle lifecycleCallback;

    public ActivityLifecycleManager(){

        activities = new ArrayList<>();
    }

    public static class InstanceHolder{

        public static ActivityLifecycleManager instance = new ActivityLifecycleManager();

    }

    public static ActivityLifecycleManager getInstance(){

        return InstanceHolder.instance;
    }

    public void finishAllActivity(){

        // finish() only requests closing; each activity leaves the list later through
        // onActivityDestroyed.
        if (activities.size()>0){

            for (Activity activity: activities){

                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        activities.add(activity);
        if (null != lifecycleCallback){
            lifecycleCallback.onActivityCreated(activity,savedInstanceState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        if (null != lifecycleCallback){
            lifecycleCallback.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (null != lifecycleCallback){
            lifecycleCallback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (null != lifecycleCallback){
            lifecycleCallback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (null != lifecycleCallback){
            lifecycleCallback.onActivitySaveInstanceState(activity,outState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (null != lifecycleCallback){
            lifecycleCallback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (null != lifecycleCallback){
            lifecycleCallback.onActivityStopped(activity);
        }
    }

    public void register(Application application){

        // Registration with the Application comes first, so the external callback's register hook
        // sees the manager already attached.
        application.registerActivityLifecycleCallbacks(this);
        if (null != lifecycleCallback){
            lifecycleCallback.register(application);
        }
    }

    /**
     * 注册外部Acitivity生命周期监听对象
     * @param customLifecycleCallback
     */
    public void registerOutsideLifecycleMonitor(IActivityLifecycle customLifecycleCallback){

        if (null != customLifecycleCallback){
            lifecycleCallback = customLifecycleCallback;
        }
    }

    public void unRegister(Application application){

        // After this, creations and destructions are no longer reported, so the list stops
        // changing.
        application.unregisterActivityLifecycleCallbacks(this);
        if (null != lifecycleCallback){
            lifecycleCallback.unRegister(application);
        }
    }
}
