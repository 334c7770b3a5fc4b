/*
 * Base class for counted tasks: subclasses do their work in sync, and run then releases the shared
 * latch exactly once, whether sync returns or throws.
 */
package com.pellarix.framework.synctask;

import com.pellarix.framework.log.MLog;

import java.util.concurrent.CountDownLatch;

public abstract class SyncTaskRunnable implements Runnable {

    public CountDownLatch latch;

    @Override
    public void run() {
        try {
            sync();
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            // The latch is null when the task is run outside executeSyncTask, so no count is
            // taken.
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    public void setLatch(CountDownLatch latch){
        this.latch = latch;
    }

    public abstract void sync();
}
