/*
 * Runs queued Runnables on one shared pool of ten threads, either without waiting or with the
 * caller blocked until a set number of tasks finish. Callers queue work through a holder's
 * execute, then pass the holder to executeASyncTask or executeSyncTask, which drains the queue
 * into the pool. On the sync path, one CountDownLatch is shared by the caller, the holder and
 * every SyncTaskRunnable it submits.
 */
package com.pellarix.framework.synctask;

import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.log.MLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

public class AsyncOrSyncTask {

    public final static Singleton<AsyncOrSyncTask> singleton = new Singleton<AsyncOrSyncTask>() {
        @Override
        public AsyncOrSyncTask create() {
            return new AsyncOrSyncTask();
        }
    };

    public static AsyncOrSyncTask getInstance() {
        return singleton.get();
    }

    /**
     * Both holder types submit here; they are inner classes, so each must be created from an
     * AsyncOrSyncTask instance to reach this pool.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(10);

    public AsyncOrSyncTask(){

    }

    public void executeASyncTask(final ASyncTaskHolder holder) {
        try{
            holder.drainTasks();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public void executeSyncTask(final int taskCount,final  SyncTaskHolder holder) {
        try {
            // taskCount must match the queued tasks: with 3 queued and a count of 3, each run
            // counts down once in its finally block, so await returns after the third finishes,
            // even if its sync threw; exceptions here are logged, not rethrown.
            CountDownLatch latch = new CountDownLatch(taskCount);
            if (holder != null) {
                holder.setLatch(latch);
                holder.drainTasks();
            }
            latch.await();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public class SyncTaskHolder<R extends SyncTaskRunnable> {
        public CountDownLatch latch;

        public LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

        /**
         * Null tasks are dropped; put on this unbounded queue does not wait for space.
         */
        public void execute(R r) {
            try {
                if (r != null) {
                    queue.put(r);
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        public void setLatch(CountDownLatch latch) {
            this.latch = latch;
        }

        @SneakyThrows
        public final void drainTasks() {
            while (queue.size() > 0) {
                SyncTaskRunnable r = (SyncTaskRunnable) queue.poll(2, TimeUnit.SECONDS);
                if (r == null) {
                    // no task arrived in time: still count it so the waiting caller is released
                    latch.countDown();
                    continue;
                }
                // The latch is attached before submitting so the runnable counts down this call's
                // latch.
                r.setLatch(latch);
                executor.execute(r);
            }
        }

    }

    public class  ASyncTaskHolder<R extends Runnable> {

        public LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

        public void execute(R r) {
            try {
                if (r != null) {
                    queue.put(r);
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        /**
         * SneakyThrows lets the InterruptedException from poll escape undeclared; executeASyncTask
         * catches and logs it.
         */
        @SneakyThrows
        public final void drainTasks() {
            while (queue.size() > 0) {
                Runnable r = queue.poll(2, TimeUnit.SECONDS);
                if (r == null) {
                    continue;
                }
                executor.execute(r);
            }
        }
    }


}
