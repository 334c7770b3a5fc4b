/*
 * Runs registered lifecycle interceptors one after another in ascending priority, each starting
 * only after the previous one reports through its OptCallBack. depatch copies the sorted set into
 * a queue for one pass, and depatchWith takes one entry at a time, recursing from inside each
 * callback. The final callback gets the last interceptor's data, or an error.
 */
package com.pellarix.framework.intercept;

import android.content.Context;

import com.pellarix.framework.M;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.OptCallBack;

import java.util.Comparator;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class InterceptDepatch {

    public static final Singleton<InterceptDepatch> instance = new Singleton<InterceptDepatch>() {
        @Override
        public InterceptDepatch create() {
            return new InterceptDepatch();
        }
    };

    public InterceptDepatch() {
    }

    public static InterceptDepatch intercept() {
        return instance.get();
    }

    public static class InterceptEntry {
        public int  priority;
        public ILifecycleIntercept interceptor;
        /**
         * When true, a failure from this interceptor ends the pass; when false, the next entry
         * still runs.
         */
        public boolean abortOnError;
        public InterceptEntry(int priority, boolean abortOnError, ILifecycleIntercept interceptor) {
            this.priority = priority;
            this.abortOnError = abortOnError;
            this.interceptor  = interceptor;
        }

        public boolean isAbortOnError() {
            return abortOnError;
        }

        public int getPriority() {
            return priority;
        }
    }
    // equal priorities compare as 1 so that entries with the same priority are all kept
    public TreeSet<InterceptEntry> interceptors = new TreeSet<InterceptEntry>(new Comparator<InterceptEntry>() {
        @Override
        public int compare(InterceptEntry i1, InterceptEntry i2) {
            // Priority 1 sorts before 5 because 1 - 5 is negative; a tie returns 1, which places a
            // newly added entry after those already present at that priority.
            int diff = i1.getPriority() - i2.getPriority();
            return diff == 0 ? 1 : diff;
        }
    });

    public void depatch(OptCallBack callback) {
        InterceptDepatch.this.depatch(M.getInstance().getHostContext(), callback);
    }

    public void depatch(Context context, OptCallBack callback) {
        try {
            // The queue is a snapshot, so registrations during a pass apply only to the next
            // depatch. With no interceptors, a capacity of 0 makes this constructor throw
            // IllegalArgumentException, which reaches callback.onError.
            LinkedBlockingQueue<InterceptEntry> queue = new LinkedBlockingQueue<InterceptEntry>(interceptors.size());
            for(InterceptEntry entry: interceptors) {
                queue.put(entry);
            }
            depatchWith(queue,context,callback);
        } catch (Exception e) {
            callback.onError(e);
        }
    }
    public final void  depatchWith(final LinkedBlockingQueue<InterceptEntry> queue,final Context context, final OptCallBack callback)  {
        try {
            // An empty queue returns without calling the callback.
            if (null == queue || queue.size() <= 0) return ;

            // The entry is removed before it runs, so queue.size() inside its callback counts only
            // the entries still waiting.
            final InterceptEntry entry = queue.poll(1l, TimeUnit.SECONDS);
            entry.interceptor.intercept(context, new OptCallBack() {
                @Override
                public void onComplete(final Object data, final Object... args) {
                    // Data from earlier interceptors is dropped; if A then B complete,
                    // callback.onComplete receives only B's data and args.
                    if (queue.size() > 0) {
                        depatchWith(queue, context, callback);
                        return;
                    }else{
                        callback.onComplete(data,args);
                    }
                }

                @Override
                public void onError(final Throwable throwable) {
                    // If the failing entry is the last one, its error reaches the callback
                    // whatever abortOnError says.
                    if (entry.isAbortOnError()) {
                        callback.onError(throwable);
                    } else {
                        if (queue.size() > 0) {
                            depatchWith(queue, context, callback);
                            return;
                        }else{
                            callback.onError(throwable);
                        }
                    }

                }
            });

        } catch (Exception e) {
            // An exception thrown while starting an interceptor ends the pass and goes to
            // callback.onError.
            callback.onError(e);
        }


    }

    public void register(int priority, boolean abortOnError, ILifecycleIntercept interceptor) {
        interceptors.add(new InterceptEntry(priority, abortOnError, interceptor));
    }
}
