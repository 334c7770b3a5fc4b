/*
 * Runs Runnables either on the Android main thread or on new thread pools, chosen once when the
 * class loads. createInstance picks MainThreadExecutor when android.os.Build loads and reports a
 * nonzero SDK level, and otherwise the plain TaskExecutor. execute goes through newExecutor, which
 * the subclass overrides.
 */
package com.pellarix.framework.http;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/***
 * 任务执行分配
 */
public class TaskExecutor {

    public static TaskExecutor getInstance() {
        return instance;
    }

    public static final TaskExecutor instance = createInstance();

    public static TaskExecutor createInstance() {
        try {
            Class.forName("android.os.Build");//判断是否在Android环境中。
            if (Build.VERSION.SDK_INT != 0) {//判断是否在Android环境中。
                return new MainThreadExecutor();
            }
        } catch (ClassNotFoundException e) {
            //ignore
        }
        return new TaskExecutor();
    }

    public void execute(Runnable runnable) {
        // Calls newExecutor each time, so the base class starts a new cached thread pool for every
        // Runnable.
        newExecutor().execute(runnable);
    }

    public Executor newExecutor() {
        return Executors.newCachedThreadPool();
    }

    public static class MainThreadExecutor extends TaskExecutor {
        @Override
        public Executor newExecutor() {
            return new HandlerExecutor();
        }

        /**
         * Posts each Runnable to a Handler bound to the main Looper, so it runs later on that
         * thread.
         */
        public static class HandlerExecutor implements Executor {
            public final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable r) {
                handler.post(r);
            }
        }
    }
}
