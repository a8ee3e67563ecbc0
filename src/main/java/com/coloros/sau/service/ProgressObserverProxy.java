/*
 * Client-side ProgressObserver that forwards each call to a remote Binder. Every method writes the
 * interface token and its arguments into a pooled Parcel, with booleans as 1 or 0, and issues a
 * synchronous transact using the code ProgressObserverStub expects. If transact reports the code
 * unhandled and a default implementation is set, the call goes to that local object instead.
 * Otherwise readException rethrows any exception the remote side wrote.
 */
package com.coloros.sau.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ProgressObserverProxy implements ProgressObserver {
    /**
     * Fallback target for calls the remote side does not handle;
     * ProgressObserverStub.getDefaultImpl shares it, and it stays null unless something assigns
     * it.
     */
    public static ProgressObserver defaultImpl;
    private IBinder remote;

    ProgressObserverProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        // Returns the remote Binder so callers can pass it on or compare identity.
        return this.remote;
    }

    @Override
    public final void onComplete(String str, boolean z, int i) throws RemoteException {
        // Both Parcels come from a pool and must be returned; the finally block recycles them even
        // when transact throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.coloros.sau.service.IProgressObserver");
            data.writeString(str);
            // Written as an int; the stub reads it back with readInt() != 0.
            data.writeInt(z ? 1 : 0);
            data.writeInt(i);
            // transact returns false when the remote did not handle code 4; only then, and only
            // with a default set, is the local fallback used.
            if (this.remote.transact(4, data, reply, 0) || ProgressObserverStub.getDefaultImpl() == null) {
                reply.readException();
            } else {
                ProgressObserverStub.getDefaultImpl().onComplete(str, z, i);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onError(String str, boolean z, int i) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.coloros.sau.service.IProgressObserver");
            data.writeString(str);
            data.writeInt(z ? 1 : 0);
            data.writeInt(i);
            if (this.remote.transact(5, data, reply, 0) || ProgressObserverStub.getDefaultImpl() == null) {
                reply.readException();
            } else {
                ProgressObserverStub.getDefaultImpl().onError(str, z, i);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onPause(String str, boolean z, int i) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.coloros.sau.service.IProgressObserver");
            data.writeString(str);
            data.writeInt(z ? 1 : 0);
            data.writeInt(i);
            if (this.remote.transact(6, data, reply, 0) || ProgressObserverStub.getDefaultImpl() == null) {
                reply.readException();
            } else {
                ProgressObserverStub.getDefaultImpl().onPause(str, z, i);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onProgress(String str, long progress) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.coloros.sau.service.IProgressObserver");
            data.writeString(str);
            // The field order must match ProgressObserverStub case 2: the string, then one long.
            data.writeLong(progress);
            if (this.remote.transact(2, data, reply, 0) || ProgressObserverStub.getDefaultImpl() == null) {
                reply.readException();
            } else {
                ProgressObserverStub.getDefaultImpl().onProgress(str, progress);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onProgressDetail(String str, long progress, long totalSize, long speed) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.coloros.sau.service.IProgressObserver");
            data.writeString(str);
            data.writeLong(progress);
            data.writeLong(totalSize);
            data.writeLong(speed);
            // Code 1 carries three longs after the name, read back in the same order: progress,
            // total size, speed.
            if (this.remote.transact(1, data, reply, 0) || ProgressObserverStub.getDefaultImpl() == null) {
                reply.readException();
            } else {
                ProgressObserverStub.getDefaultImpl().onProgressDetail(str, progress, totalSize, speed);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onStart(String str) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.coloros.sau.service.IProgressObserver");
            data.writeString(str);
            // Code 3 sends only the package name.
            if (this.remote.transact(3, data, reply, 0) || ProgressObserverStub.getDefaultImpl() == null) {
                reply.readException();
            } else {
                ProgressObserverStub.getDefaultImpl().onStart(str);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
