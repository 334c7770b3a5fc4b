/*
 * Holds process-wide framework state in one lazily created instance: the host Context, the scan
 * path scope, and the registered ConfigData. Configuration interfaces become proxies through
 * ConfigDelegate, while activity tracking and app shutdown go through ActivityLifecycleManager.
 * initialize must run before shutDownSystem, which dereferences the stored Context.
 */
package com.pellarix.framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.pellarix.framework.activitylife.ActivityLifecycleManager;
import com.pellarix.framework.activitylife.IActivityLifecycle;
import com.pellarix.framework.config.delegate.ConfigData;
import com.pellarix.framework.config.delegate.ConfigDelegate;

import java.util.List;

public class M {

    /**
     * Set only through registerConfigData and returned unchanged by requestConfigData; null until
     * registered.
     */
    public  ConfigData configData;
    /**
     * 框架接口扫描路径范围
     */
    public String[] funcOrPlugPathScope;

    /**
     * 使用的宿主的context对象
     */
    public Context hostContext ;

    public M(){

    }

    public static class InstanceHolder {

        /**
         * Built when InstanceHolder is first loaded, which the class loader does once, so
         * getInstance needs no locking.
         */
        public static final M instance = new M();

        public static M getInstance(){

            return instance;
        }
    }

    /**
     * 框架入口
     */
    public static M getInstance(){

        return InstanceHolder.getInstance();
    }

    /**
     * 通过接口自动生成的动态代理实例
     */
    public <T>T getConfig(Class<T> cls){

        // Each call builds a new proxy, while parsed methods stay cached inside ConfigDelegate.
        return ConfigDelegate.getInstanse().create(cls);
    }

    /**
     * 返回接口扫描路径范围
     */
    public String[] getFuncOrPLugPathScope(){

        return funcOrPlugPathScope;
    }

    /**
     * 返回使用框架的宿主对象的context
     */
    public Context getHostContext() {
        return hostContext;
    }

    /**
     * 使用宿主的context初始化
     */
    public void initialize(Context hostContext){

        this.hostContext = hostContext;
    }   

    public void registerActivityLifecycleCallbacks(Application application){

        // Passing null keeps any custom callback set earlier, because
        // registerOutsideLifecycleMonitor ignores null.
        registerActivityLifecycleCallbacks(application,null);
    }

    public void registerConfigData(ConfigData configData){

        this.configData = configData;
    }

    public ConfigData requestConfigData(){

        return configData;
    }

    /**
     * 设置接口扫描路径范围
     */
    public void scanFuncOrPLugPathScope(String[] funcOrPlugPathScope){

        this.funcOrPlugPathScope = funcOrPlugPathScope;
    }

    /**
     * 退出系统
     */
    public void shutDownSystem(){

        // Tracked activities are finished first, then every app task is removed, and finally the
        // process exits with status 0.
        ActivityLifecycleManager.getInstance().finishAllActivity();
        ActivityManager manager = (ActivityManager) hostContext.getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = manager.getAppTasks();
        int size = appTaskList.size();
        for (int i = 0; i < size; i++) {
            appTaskList.get(i).finishAndRemoveTask();
        }
        System.exit(0);
    }

    public void registerActivityLifecycleCallbacks(Application application, IActivityLifecycle customLifecycle){
        // The custom callback is stored before registering so that it also receives
        // register(application).
        ActivityLifecycleManager.getInstance().registerOutsideLifecycleMonitor(customLifecycle);
        ActivityLifecycleManager.getInstance().register(application);
    }

    public void unRegisterActivityLifecycleCallbacks(Application application) {

        ActivityLifecycleManager.getInstance().unRegister(application);
    }
}
