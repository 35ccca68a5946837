/*
 * Reads the advertising id synchronously. It binds to the Play services identifier service, blocks
 * until the connection hands over a binder, makes one raw binder call and then unbinds. Any
 * failure is thrown to the caller. ServiceConnection callbacks arrive on the main thread, so
 * calling getId there would leave takeBinder waiting forever; it must run on a background thread.
 */
package com.valmelor.globalsdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Keep;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads the advertising id by binding to the Google Play services identifier service.
 */
@Keep
public class AdvertisingIdClient {

    public static String getId(Context context) throws Exception {
        // Check if Google Play is ok
        context.getPackageManager().getPackageInfo("com.android.vending", 0);

        ConnectionWaiter conn = new ConnectionWaiter();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // Even when bindService returns false the connection is registered, so both paths unbind.
        if (context.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            try {
                // takeBinder blocks until onServiceConnected puts the binder in the queue; the
                // finally block unbinds whether the read succeeds or throws.
                return new AdvertisingIdProxy(conn.takeBinder()).getId();
            } catch (Exception e){
                throw e;
            } finally {
                context.unbindService(conn);
            }
        } else {
            context.unbindService(conn);
            throw new IOException("Google Play connection failed");
        }
    }

    private static final class AdvertisingIdProxy implements IInterface {

        private final IBinder binder;

        AdvertisingIdProxy(IBinder binder) {
            this.binder = binder;
        }

        public IBinder asBinder() {
            return this.binder;
        }

        String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token must match the service's descriptor, or the remote side
                // rejects the call. Flags 0 make transact wait for the reply, and readException
                // rethrows a remote failure before the string is read.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    private static final class ConnectionWaiter implements ServiceConnection {

        /**
         * Makes each waiter single-use: a second takeBinder call throws IllegalStateException.
         */
        boolean bound = false;

        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

        ConnectionWaiter() {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.binderQueue.put(service);
            } catch (InterruptedException ignore) {
                // ignore
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder takeBinder() throws InterruptedException {
            if (this.bound) {
                throw new IllegalStateException();
            } else {
                this.bound = true;
                return this.binderQueue.take();
            }
        }
    }
}
