/*
 * Reads the device advertising ID and caches it in a static field. prepareAdvertisingId starts a
 * background thread that binds to the Play services identifier service. The thread blocks until
 * AdServiceConnection hands over the binder, asks AdvertisingIdProxy for the ID, then unbinds.
 * getAdvertisingId returns the cached value. That value is an empty string until the thread has
 * finished, or if any step failed, so callers must call prepare first and cope with an empty
 * result.
 */
package com.cyrevo.adsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.cyrevo.adsdk.exception.ExceptionHandlerFactory;

import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdUtils {
    /**
     * Written only by the thread started in prepareAdvertisingId; it stays null until that lookup
     * succeeds.
     */
    private static String advertisingId;


    public static void prepareAdvertisingId(final Context context) {
        // When the Play Store package is absent, the lookup is skipped entirely and the ID stays
        // empty.
        if (!PackageUtils.isApkInstalled(context, "com.android.vending")) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // The blocking take below must not run on the main thread; inside this new thread
                // the check passes.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    throw new IllegalStateException("Cannot be called from the main thread");
                }

                try {
                    AdServiceConnection connection = new AdServiceConnection();
                    Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                    intent.setPackage("com.google.android.gms");
                    // A false return means no matching service was found, so nothing is cached and
                    // there is nothing to unbind.
                    if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                        try {
                            // takeBinder blocks this worker thread until onServiceConnected places
                            // the binder in the queue.
                            AdvertisingIdProxy proxy = new AdvertisingIdProxy(connection.takeBinder());
                            advertisingId = proxy.fetchAdvertisingId();
                        } catch (Exception e) {
                            ExceptionHandlerFactory.createExceptionHandler().handleException(e, "");
                        } finally {
                            // Unbinding in finally releases the connection whether or not the
                            // remote call succeeded.
                            context.unbindService(connection);
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandlerFactory.createExceptionHandler().handleException(e, "");
                }
            }
        }.start();
    }

    public static String getAdvertisingId() {
        return advertisingId == null ? "" : advertisingId;
    }


    private static final class AdServiceConnection implements ServiceConnection {
        /**
         * Allows only one take per connection, since the queue is meant to carry a single binder.
         */
        private boolean binderTaken = false;
        /**
         * Capacity one: it passes the single binder from the connection callback to the waiting
         * worker thread.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // put blocks if a binder is already waiting in the full queue.
                binderQueue.put(service);
            } catch (InterruptedException e) {
                ExceptionHandlerFactory.createExceptionHandler().handleException(e, "");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder takeBinder() throws InterruptedException {
            if (binderTaken) {
                throw new IllegalStateException();
            }
            binderTaken = true;
            return binderQueue.take();
        }
    }

    private static final class AdvertisingIdProxy implements IInterface {
        private IBinder binder;

        public AdvertisingIdProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        /**
         * Makes the Binder call directly. It writes the interface token, invokes the first
         * transaction code and reads back a String. readException rethrows any remote failure
         * before the string is read.
         */
        public String fetchAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                // Both parcels are recycled even when the transaction throws.
                reply.recycle();
                data.recycle();
            }
            return id;
        }
    }
}
