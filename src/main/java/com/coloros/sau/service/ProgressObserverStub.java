/*
 * Receiving side of ProgressObserver: a Binder whose onTransact reads each incoming Parcel in the
 * order ProgressObserverProxy writes it and calls the matching abstract callback. Each known code
 * first checks the interface token, then writes a no-exception reply. getDefaultImpl exposes the
 * static fallback stored on ProgressObserverProxy.
 */
package com.coloros.sau.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ProgressObserverStub extends Binder implements ProgressObserver {
    public static ProgressObserver getDefaultImpl() {
        return ProgressObserverProxy.defaultImpl;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // This code is answered with the interface descriptor instead of a callback.
        if (code == 1598968902) {
            reply.writeString("com.coloros.sau.service.IProgressObserver");
            return true;
        }
        switch (code) {
            case 1:
                // enforceInterface throws if the caller's token differs, so a Parcel from another
                // interface never reaches the callbacks.
                data.enforceInterface("com.coloros.sau.service.IProgressObserver");
                // Java evaluates arguments left to right, so the three longs are read as progress,
                // total size and speed.
                onProgressDetail(data.readString(), data.readLong(), data.readLong(), data.readLong());
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("com.coloros.sau.service.IProgressObserver");
                onProgress(data.readString(), data.readLong());
                reply.writeNoException();
                return true;
            case 3:
                data.enforceInterface("com.coloros.sau.service.IProgressObserver");
                onStart(data.readString());
                reply.writeNoException();
                return true;
            case 4: {
                data.enforceInterface("com.coloros.sau.service.IProgressObserver");
                String packageName = data.readString();
                // Booleans travel as ints; 0 is false and any other value is true.
                boolean isAuto = data.readInt() != 0;
                int tag = data.readInt();
                onComplete(packageName, isAuto, tag);
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface("com.coloros.sau.service.IProgressObserver");
                String packageName = data.readString();
                boolean isAuto = data.readInt() != 0;
                int tag = data.readInt();
                onError(packageName, isAuto, tag);
                reply.writeNoException();
                return true;
            }
            case 6: {
                data.enforceInterface("com.coloros.sau.service.IProgressObserver");
                String packageName = data.readString();
                boolean isAuto = data.readInt() != 0;
                int tag = data.readInt();
                onPause(packageName, isAuto, tag);
                reply.writeNoException();
                return true;
            }
            default:
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
