/*
 * A singleton that holds SDK-wide state and sets up the framework: M, activity lifecycle
 * callbacks, MLog, HttpManager and PlugRouter. The Application is kept strongly and the main
 * activity only through a weak reference. Apart from initialize and release, the methods are thin
 * pass-throughs to M, MLog, PlugRouter or ActivityLifecycle. initialize must be called before
 * getHostContext or release can do useful work, and registerActivity must be called before
 * getMainActivity.
 */
package com.melleria.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.melleria.base.core.ActivityLifecycle;
import com.pellarix.framework.M;
import com.pellarix.framework.config.delegate.ConfigData;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.adapter.httpconnection.HttpConnectionAdapterFactory;
import com.pellarix.framework.log.Exporter;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.IRouter;
import com.pellarix.framework.plug.PlugRouter;

import java.lang.ref.WeakReference;

public class BaseManager {
    /**
     * A weak reference lets the activity be garbage-collected after it is destroyed, so get() can
     * return null.
     */
    private WeakReference<Activity> mActivity;
    private String mFuncPatch;
    /**
     * The Application lives as long as the process, so holding it strongly does not outlive its
     * owner.
     */
    private Application mContext;

    private BaseManager(){
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely when getInstance first
     * touches this class.
     */
    private static class BaseManagerHolder{
        private static final BaseManager INSTANCE=new BaseManager();
    }

    public static BaseManager getInstance() {
        return BaseManagerHolder.INSTANCE;
    }

    public void initialize(Application context,String[] packages) {
        mContext = context;
        // M is initialized before the package scan and the lifecycle registration that follow,
        // which are also calls on M.
        M.getInstance().initialize(context);
        M.getInstance().scanFuncOrPLugPathScope(packages);
        //注册生命周期
        M.getInstance().registerActivityLifecycleCallbacks(context, ActivityLifecycle.getInstance());
        //初始化日志
        try {
            // Logging is configured inside try. If it fails, the error goes to MLog.e and setup
            // still goes on to HTTP and the router.
            MLog.init(context).showThreadInfo(true).logPriority(1).methodCount(5).simpleMode(false);
        } catch (Exception e) {
            MLog.e(e);
        }
        //初始化网络
        HttpManager.getInstanse().constructBuilder().openProxy(false).addHttpAdapterFactory(new HttpConnectionAdapterFactory()).build();
        //初始化插件路由
        PlugRouter.getRouter().initOnApplication(context);
    }

    public IRouter getSDKFuncService() {
        return PlugRouter.getRouter();
    }

    /**
     * Returns the config object that M keeps for the requested class.
     */
    public <T> T getConfigInfo(Class<T> tClass) {
        return M.getInstance().getConfig(tClass);
    }

    public void registerConfigData(ConfigData data) {
        M.getInstance().registerConfigData(data);
    }

    public void addLogMonitor(Exporter exporter) {
        MLog.addExporter(exporter);
    }

    public Context getHostContext() {
        return mContext;
    }

    public void registerActivity(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    /**
     * mActivity stays null until registerActivity is called, so calling this earlier throws
     * NullPointerException.
     */
    public Activity getMainActivity() {
        return mActivity.get();
    }

    public void onActivityResult(Activity activity,int requestCode,int resultCode, Intent intent) {
        ActivityLifecycle.getInstance().onActivityResult(activity,requestCode,resultCode,intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ActivityLifecycle.getInstance().onConfigurationChanged(activity,newConfig);
    }

    public void onRequestPermissionsResult(Activity activity,final int requestCode,
                                              final String[] permissions, final int[] grantResults) {
        ActivityLifecycle.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }

    /**
     * Teardown stops HTTP first, then unregisters lifecycle callbacks with the same Application
     * that registered them, then shuts M down. An exception is logged and skips any steps after
     * it.
     */
    public void release() {
        try {
            Log.e("matl","=============资源释放===========");
            HttpManager.getInstanse().release();
            M.getInstance().unRegisterActivityLifecycleCallbacks(mContext);
            M.getInstance().shutDownSystem();
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
