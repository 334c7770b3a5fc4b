/*
 * Static entry points that a host app calls to start, feed and shut down the SDK. initApplication
 * has to run first, from the Application, because it sets up the BaseManager singleton, config
 * loading, log export and plugin result reporting, and registers a deferred setup step. Every
 * other method here forwards straight to BaseManager.getInstance(): release, the log monitor, the
 * IRouter service, and the three Activity callbacks.
 */
package com.melleria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.BaseManager;
import com.melleria.config.task.ConfigRequest;
import com.melleria.overseas.DataReportExporter;
import com.melleria.overseas.PlugExecuteResult;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.pellarix.framework.intercept.InterceptDepatch;
import com.pellarix.framework.log.Exporter;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.IRouter;
import com.pellarix.framework.plug.PlugRouter;

public class MelleRiaSdk {

    public static void initApplication(Application application)
    {
        // The init time is recorded before any setup work, so it marks the start of
        // initialization.
        SdkConfigManager.getInstance().setInitTime(System.currentTimeMillis());
        BaseManager.getInstance().initialize(application, new String[]{"com.melleria.overseas.channel","com.melleria.overseas.func","com.melleria.sdk.plug"});
        ConfigRequest.getInstance().init();
        // BaseManager.initialize above runs MLog.init and PlugRouter.initOnApplication, so the
        // exporter and the result listener are added only after logging and the router exist.
        MLog.addExporter(new DataReportExporter());
        PlugRouter.getRouter().registerPlugExecuteResultListener(new PlugExecuteResult());

        // The callback is registered with InterceptDepatch under key 3 with flag false. It runs
        // the area lookup, the GAID setup for the given context and the two report initializers in
        // that order.
        InterceptDepatch.intercept().register(3, false, (context, back) -> {
            PhoneUtil.getArea();
            PhoneUtil.initGaid(context);
            ShushuLogHelper.getInstance().initStartReport();
            ShushuLogHelper.getInstance().initReport();
            // Success is reported only after all four calls return; if one of them throws,
            // onComplete is never reached.
            back.onComplete(true);
        });
    }

    public static void release(){
        BaseManager.getInstance().release();
    }

    public static void addSdkLogMonitor(Exporter exporter) {
        BaseManager.getInstance().addLogMonitor(exporter);
    }

    public static IRouter getService()
    {
        return BaseManager.getInstance().getSDKFuncService();
    }

    /**
     * These Activity callbacks are not delivered through Application lifecycle callbacks, so the
     * host activity has to call these methods from its own overrides for the SDK to see them.
     */
    public static void onActivityResult(Activity activity,int requestCode,int resultCode, Intent intent){
        BaseManager.getInstance().onActivityResult(activity,requestCode,resultCode,intent);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig){
        BaseManager.getInstance().onConfigurationChanged(activity,newConfig);
    }

    public static void onRequestPermissionsResult(Activity activity,final int requestCode,
                                                  final String[] permissions, final int[] grantResults){
        BaseManager.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }
}
