/*
 * Delivers posted objects to registered subscribers by reflection. post walks every registered
 * subscriber and scans its public methods for @Subscribe methods with a single parameter whose
 * type accepts the event, then invokes each match. Matching uses isInstance, so a parameter of
 * type Object receives every event. Exceptions thrown by one subscriber go to MLog.e and do not
 * stop delivery to the rest.
 */
package com.pellarix.framework.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.pellarix.framework.log.MLog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件总线：post 的对象交给每个参数类型能接收它的 @Subscribe 方法
 */
public class MBus {

    /**
     * post iterates a snapshot of this list, so a subscriber that is registered during a post only
     * receives later posts.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static class Holder {
        private static final MBus INSTANCE = new MBus();
    }

    public static MBus getDefault() {
        return Holder.INSTANCE;
    }

    public void register(Object subscriber) {
        // contains compares with equals, so registering the same object twice keeps one entry and
        // gives one delivery per method.
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void post(final Object event) {
        if (event == null) {
            return;
        }
        for (final Object subscriber : subscribers) {
            for (final Method method : subscriber.getClass().getMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || method.getParameterTypes().length != 1
                        || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                Runnable call = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(subscriber, event);
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                    }
                };
                // MAIN methods run inline when post is already on the main thread. From any other
                // thread the call is queued on the main looper, and post returns before it runs.
                if (subscribe.threadMode() == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(call);
                } else {
                    call.run();
                }
            }
        }
    }
}
