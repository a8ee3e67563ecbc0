/*
 * Client-side proxy that turns each IUpdateAppObserver callback into a synchronous Binder
 * transaction on the remote observer. Each method obtains a data Parcel and a reply Parcel, writes
 * the interface token and then the arguments in the order UpdateAppObserverStub.onTransact reads
 * them. It then transacts with the matching code and rethrows any exception the remote reported.
 * If transact returns false and a default implementation is set, the call goes to that
 * implementation instead. Both Parcels are recycled in finally on every path.
 */
package com.coloros.sau.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class UpdateAppObserverProxy implements IUpdateAppObserver {

    private IBinder remote;
    /**
     * Static fallback shared by every proxy and read through UpdateAppObserverStub.getDefaultImpl;
     * null means there is no fallback.
     */
    public static IUpdateAppObserver defaultImpl;

    /**
     * UpdateAppObserverStub.asInterface builds the proxy when a received binder has no local
     * observer.
     */
    UpdateAppObserverProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        // Returns the wrapped binder, so two proxies over one binder report the same asBinder
        // value.
        return remote;
    }

    @Override
    public final void onError(String pkgName, int status, String msg) throws RemoteException {
        // Parcels come from the pool, and the finally block returns them even when transact
        // throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean throwErr;
        try {
            // The token must come first, because the stub's enforceInterface checks it before
            // reading any argument.
            data.writeInterfaceToken(UpdateAppObserverStub.DESCRIPTOR);
            data.writeString(pkgName);
            data.writeInt(status);
            data.writeString(msg);
            // Flag 0 makes the call synchronous, so the calling thread waits until the observer's
            // method returns.
            throwErr = remote.transact(UpdateAppObserverStub.TRANSACTION_onError, data, reply, 0);
            // transact returns false when the remote did not handle the code. A set default
            // implementation then receives the call, and the reply is not read.
            if (!throwErr && UpdateAppObserverStub.getDefaultImpl() != null) {
                UpdateAppObserverStub.getDefaultImpl().onError(pkgName, status, msg);
                return;
            }
            // Rethrows an exception that the observer's side wrote into the reply, such as a
            // SecurityException from a token mismatch.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onStatusChanged(String pkgName, int status) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean throwErr;
        try {
            data.writeInterfaceToken(UpdateAppObserverStub.DESCRIPTOR);
            data.writeString(pkgName);
            data.writeInt(status);
            // Same pattern with two arguments: the package name and the status int.
            throwErr = remote.transact(UpdateAppObserverStub.TRANSACTION_onStatusChanged, data, reply, 0);
            if (!throwErr && UpdateAppObserverStub.getDefaultImpl() != null) {
                UpdateAppObserverStub.getDefaultImpl().onStatusChanged(pkgName, status);
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onAppUpdate(String pkgName, AppUpdateInfo info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean throwErr;
        try {
            data.writeInterfaceToken(UpdateAppObserverStub.DESCRIPTOR);
            data.writeString(pkgName);
            // Writes a 1 presence marker before the object, or a lone 0 for null; the stub reads
            // this int to decide whether to call the creator.
            if (info != null) {
                data.writeInt(1);
                // The AppUpdateInfo fields follow the marker directly, in writeToParcel order.
                info.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            throwErr = remote.transact(UpdateAppObserverStub.TRANSACTION_onAppUpdate, data, reply, 0);
            if (!throwErr && UpdateAppObserverStub.getDefaultImpl() != null) {
                UpdateAppObserverStub.getDefaultImpl().onAppUpdate(pkgName, info);
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onComplete(String pkgName, int flags) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean throwErr;
        try {
            data.writeInterfaceToken(UpdateAppObserverStub.DESCRIPTOR);
            data.writeString(pkgName);
            // The flags int follows the package name, and onComplete is handed it unchanged.
            data.writeInt(flags);
            throwErr = remote.transact(UpdateAppObserverStub.TRANSACTION_onComplete, data, reply, 0);
            if (!throwErr && UpdateAppObserverStub.getDefaultImpl() != null) {
                UpdateAppObserverStub.getDefaultImpl().onComplete(pkgName, flags);
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onProgress(String pkgName, long current, long size, long speed, int status) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean throwErr;
        try {
            data.writeInterfaceToken(UpdateAppObserverStub.DESCRIPTOR);
            data.writeString(pkgName);
            // Writes current, size and speed as longs and then the status int, matching the stub's
            // reads of _arg1 through _arg4.
            data.writeLong(current);
            data.writeLong(size);
            data.writeLong(speed);
            data.writeInt(status);
            throwErr = remote.transact(UpdateAppObserverStub.TRANSACTION_onProgress, data, reply, 0);
            if (!throwErr && UpdateAppObserverStub.getDefaultImpl() != null) {
                UpdateAppObserverStub.getDefaultImpl().onProgress(pkgName, current, size, speed, status);
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onInstallStatus(String pkgName, int status) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean throwErr;
        try {
            data.writeInterfaceToken(UpdateAppObserverStub.DESCRIPTOR);
            data.writeString(pkgName);
            // Install status uses the same package-plus-int layout as onStatusChanged but its own
            // transaction code.
            data.writeInt(status);
            throwErr = remote.transact(UpdateAppObserverStub.TRANSACTION_onInstallStatus, data, reply, 0);
            if (!throwErr && UpdateAppObserverStub.getDefaultImpl() != null) {
                UpdateAppObserverStub.getDefaultImpl().onInstallStatus(pkgName, status);
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onDataresUpdate(String pkgName, DataresUpdateInfo info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean throwErr;
        try {
            data.writeInterfaceToken(UpdateAppObserverStub.DESCRIPTOR);
            data.writeString(pkgName);
            // Uses the same presence marker as onAppUpdate; for example, a null info sends only
            // the package name and a 0.
            if (info != null) {
                data.writeInt(1);
                info.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            throwErr = remote.transact(UpdateAppObserverStub.TRANSACTION_onDataresUpdate, data, reply, 0);
            if (!throwErr && UpdateAppObserverStub.getDefaultImpl() != null) {
                UpdateAppObserverStub.getDefaultImpl().onDataresUpdate(pkgName, info);
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onDownloadProgress(String pkgName, long current, long size, long speed, int flags) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean throwErr;
        try {
            data.writeInterfaceToken(UpdateAppObserverStub.DESCRIPTOR);
            data.writeString(pkgName);
            // Same long, long, long, int layout as onProgress, but sent with transaction code 8
            // instead of 5.
            data.writeLong(current);
            data.writeLong(size);
            data.writeLong(speed);
            data.writeInt(flags);
            throwErr = remote.transact(UpdateAppObserverStub.TRANSACTION_onDownloadProgress, data, reply, 0);
            if (!throwErr && UpdateAppObserverStub.getDefaultImpl() != null) {
                UpdateAppObserverStub.getDefaultImpl().onDownloadProgress(pkgName, current, size, speed, flags);
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final void onDownloadStatus(String pkgName, int status) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean throwErr;
        try {
            data.writeInterfaceToken(UpdateAppObserverStub.DESCRIPTOR);
            data.writeString(pkgName);
            // The status int follows the package name, as in onInstallStatus, but this is sent
            // with transaction code 9.
            data.writeInt(status);
            throwErr = remote.transact(UpdateAppObserverStub.TRANSACTION_onDownloadStatus, data, reply, 0);
            if (!throwErr && UpdateAppObserverStub.getDefaultImpl() != null) {
                UpdateAppObserverStub.getDefaultImpl().onDownloadStatus(pkgName, status);
                return;
            }
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
