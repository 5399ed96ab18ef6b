/*
 * Reads a string from a remote Binder service with one raw transaction. readId writes the
 * DESCRIPTOR interface token and sends the first call transaction code. It then rethrows any
 * exception the remote side wrote, through readException, and returns the reply's string. Both
 * parcels are recycled in finally on every path.
 */
package com.tornerel.tax.identifier.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderReader {
    public static final String DESCRIPTOR = "com.tornerel.tax.identifier.service.BinderReader";

    public final IBinder binder;

    public BinderReader(IBinder binder) {
        this.binder = binder;
    }

    public String readId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
