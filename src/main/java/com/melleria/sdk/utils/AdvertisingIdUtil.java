/*
 * Gets the device advertising ID by binding to the Google Play services identifier service and
 * reading it over a raw Binder transaction, then caches it in mGaid. getGaidAsync returns the
 * cached value at once, or starts initGaid when none is cached. initGaid runs on one background
 * thread: it checks that the Play Store package exists, binds, blocks until the connection
 * delivers the binder, reads the ID, reports it and unbinds. getGaidSync does not wait; if nothing
 * is cached, it starts a fetch with the last stored context and returns the current value, which
 * may still be null.
 */
package com.melleria.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melleria.base.utils.PreCheck;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

public class AdvertisingIdUtil {

    /**
     * Volatile because the worker thread writes it and callers on other threads read it.
     */
    private volatile String mGaid;
    private Context mContext;

    public static AdvertisingIdUtil getInstance() {
        return AdvertisingIdUtilHolder.INSTANCE;
    }

    private AdvertisingIdUtil() {
    }

    private static class AdvertisingIdUtilHolder {
        private static final AdvertisingIdUtil INSTANCE = new AdvertisingIdUtil();
    }

    public void getGaidAsync(Context context, SingleCall<String> call) {
        if (PreCheck.isAnyBlank(mGaid)) {
            initGaid(context, call);

        } else {
            if (call != null) {
                call.call(mGaid);
            }
        }
    }

    public String getGaidSync() {
        if (PreCheck.isAnyBlankOrNull(this.mGaid)) {
            // The fetch runs in the background, so this call returns before it can change mGaid.
            initGaid(mContext, null);
        }
        return mGaid;
    }

    private AdvertisingConnection mAdvertisingConnection;
    private AdvertisingInterface mAdvertisingInterface;

    private PackageManager mPackageManager;
    /**
     * One worker thread, so fetch requests run strictly one after another.
     */
    private final ExecutorService mExecutor=Executors.newSingleThreadExecutor();

    public void initGaid(Context context, SingleCall<String> callable) {

        if (context != null) {
            mContext = context;
        }

        mExecutor.execute(new Runnable() {
            public void run() {
                boolean isServiceBind = false;

                try {

                    if (mPackageManager==null){
                        mPackageManager = context.getPackageManager();
                    }
                    // Throws when the Play Store package is absent. That skips straight to
                    // finally, which leaves mGaid unchanged.
                    mPackageManager.getPackageInfo("com.android.vending", 0);
                    // Each bind gets its own connection, whose one binder is taken below; a binder
                    // from an earlier, unbound connection is never used again.
                    mAdvertisingConnection= new AdvertisingConnection();
                    Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                    intent.setPackage("com.google.android.gms");
                    if (context.bindService(intent, mAdvertisingConnection, Context.BIND_AUTO_CREATE)) {
                        isServiceBind = true;
                        // getBinder blocks until onServiceConnected delivers the binder. That is
                        // why this runs on the executor and not on the caller's thread.
                        mAdvertisingInterface= new AdvertisingInterface(mAdvertisingConnection.getBinder());
                        mGaid = mAdvertisingInterface.getId();
                    }
                } catch (Exception e) {
                    MLog.e(e);
                } finally {
                    // The callback runs whether or not the fetch succeeded, so it may receive an
                    // earlier cached value or null.
                    if (callable != null) {
                        callable.call(mGaid);
                    }
                    if (isServiceBind) {
                        // Unbinding happens only after a successful bind, and it comes after the
                        // ID has been read.
                        context.unbindService(mAdvertisingConnection);
                    }
                }

            }
        });
    }

    private final static class AdvertisingInterface implements IInterface {
        private IBinder binder;

        AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        /**
         * Sends the first transaction of the identifier service, with its interface descriptor as
         * token, and reads the reply string. A remote exception or transport failure is logged and
         * yields null.
         */
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id = null;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // Rethrows an exception written by the remote side before the string is read. The
                // catch below then turns it into a null ID.
                reply.readException();
                id = reply.readString();
            } catch (Exception e) {
                MLog.e(e);
            } finally {
                // Both parcels are pooled objects, so they are recycled on every path.
                reply.recycle();
                data.recycle();
            }
            return id;
        }
    }

    private final static class AdvertisingConnection implements ServiceConnection {

        boolean retrieved = false;
        /**
         * Capacity one holds the single binder from one connection, which getBinder then takes.
         */
        private final LinkedBlockingDeque<IBinder> queue = new LinkedBlockingDeque<>(1);

        AdvertisingConnection() {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (Exception e) {
                MLog.e(e);
            }

        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Single use: a second call throws, and the first blocks until the service has connected.
         */
        public IBinder getBinder() throws InterruptedException {
            if (this.retrieved) {
                throw new IllegalStateException();
            } else {
                this.retrieved = true;
                return this.queue.take();
            }
        }
    }
}
