/*
 * Binder-side dispatcher for WorkCtrl: onTransact checks the interface token, reads the arguments
 * in the caller's order, calls the matching abstract method and writes a no-exception reply. Codes
 * 2 to 9 map to reportUpgradeResult, pauseDownload, resumeDownload, cancelDownload, removeTask,
 * notifyPatchFinished, unregisterObserver and registerObserver. Code 1 only replies with 0, and
 * codes outside these go to Binder's default handling.
 */
package com.coloros.sau.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class WorkCtrlStub extends Binder implements WorkCtrl {
    public WorkCtrlStub() {
        // Attaching this object under the descriptor lets queryLocalInterface return it to callers
        // in the same process, so they skip Parcel marshalling.
        attachInterface(this, "com.coloros.sau.service.IWorkCtrl");
    }

    @Override
    public IBinder asBinder() {
        // The stub itself is the Binder object handed to clients.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1598968902) {
            reply.writeString("com.coloros.sau.service.IWorkCtrl");
            return true;
        }
        switch (code) {
            case 1:
                data.enforceInterface("com.coloros.sau.service.IWorkCtrl");
                reply.writeNoException();
                // Replies with an int 0 without calling any method.
                reply.writeInt(0);
                return true;
            case 2: {
                data.enforceInterface("com.coloros.sau.service.IWorkCtrl");
                String packageName = data.readString();
                // Two booleans follow the name as ints, read in order: the delta flag first, then
                // fileDeleted.
                boolean isDelta = data.readInt() != 0;
                boolean fileDeleted = data.readInt() != 0;
                reportUpgradeResult(packageName, isDelta, fileDeleted);
                reply.writeNoException();
                return true;
            }
            case 3:
                data.enforceInterface("com.coloros.sau.service.IWorkCtrl");
                pauseDownload(data.readString());
                reply.writeNoException();
                return true;
            case 4: {
                data.enforceInterface("com.coloros.sau.service.IWorkCtrl");
                String packageName = data.readString();
                boolean isDelta = data.readInt() != 0;
                resumeDownload(packageName, isDelta);
                reply.writeNoException();
                return true;
            }
            case 5:
                data.enforceInterface("com.coloros.sau.service.IWorkCtrl");
                cancelDownload(data.readString());
                reply.writeNoException();
                return true;
            case 6:
                data.enforceInterface("com.coloros.sau.service.IWorkCtrl");
                removeTask(data.readString());
                reply.writeNoException();
                return true;
            default:
                switch (code) {
                    case 7: {
                        data.enforceInterface("com.coloros.sau.service.IWorkCtrl");
                        String packageName = data.readString();
                        // The second string is read but not used; only the package name is passed
                        // on.
                        data.readString();
                        notifyPatchFinished(packageName);
                        reply.writeNoException();
                        return true;
                    }
                    case 8:
                        data.enforceInterface("com.coloros.sau.service.IWorkCtrl");
                        data.readString();
                        unregisterObserver();
                        reply.writeNoException();
                        return true;
                    case 9: {
                        data.enforceInterface("com.coloros.sau.service.IWorkCtrl");
                        // This string is not used, but reading it moves the Parcel past it to the
                        // binder that follows.
                        data.readString();
                        IBinder binder = data.readStrongBinder();
                        ProgressObserver observer;
                        // A null binder registers null, which in WorkCtrlImpl clears the observer.
                        if (binder == null) {
                            observer = null;
                        } else {
                            // use the local object directly when the observer lives in this process
                            IInterface localInterface = binder.queryLocalInterface("com.coloros.sau.service.IProgressObserver");
                            // A remote binder is wrapped in ProgressObserverProxy, so callbacks
                            // become transactions back to the caller.
                            observer = localInterface instanceof ProgressObserver
                                    ? (ProgressObserver) localInterface : new ProgressObserverProxy(binder);
                        }
                        registerObserver(observer);
                        reply.writeNoException();
                        return true;
                    }
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
        }
    }
}
