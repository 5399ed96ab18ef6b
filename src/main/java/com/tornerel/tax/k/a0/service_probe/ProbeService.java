/*
 * Client side of a Binder interface with two calls, one returning a string and one returning a
 * boolean. Stub.asInterface wraps any non-null IBinder in a Proxy. Each Proxy method writes the
 * interface token, sends its own transaction code through the remote binder, checks the reply for
 * a remote exception and then reads the result. The parcels are recycled in finally.
 */
package com.tornerel.tax.k.a0.service_probe;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProbeService extends IInterface {
    String getIdentifier() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    abstract class Stub {
        public static final String DESCRIPTOR = "com.tornerel.tax.k.a0.service_probe.ProbeService";
        /**
         * Transaction codes follow the order of the calls: getIdentifier uses the first code and
         * isEnabled the next. The service must number its calls the same way.
         */
        static final int TRANSACTION_getIdentifier = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isEnabled = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Returns null for a null binder. Any other binder is wrapped without a
         * queryLocalInterface check, so even an in-process binder is called through transact.
         */
        public static ProbeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new Proxy(binder);
        }

        public static class Proxy implements ProbeService {
            public IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getIdentifier() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getIdentifier, data, reply, 0);
                    // readException rethrows an exception the remote side wrote into the reply
                    // before the result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isEnabled, data, reply, 0);
                    reply.readException();
                    // The boolean travels as an int, and any nonzero value reads as true.
                    return reply.readInt() != 0;
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        }
    }
}
