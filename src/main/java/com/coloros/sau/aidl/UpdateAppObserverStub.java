/*
 * Server-side Binder base for IUpdateAppObserver, implemented by a client that wants update
 * callbacks. asInterface wraps a received binder as an observer. onTransact unpacks each callback
 * code into the matching method, reading the arguments in the order UpdateAppObserverProxy writes
 * them. The proxy uses the descriptor and transaction codes declared here, so both sides change
 * together.
 */
package com.coloros.sau.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UpdateAppObserverStub extends Binder implements IUpdateAppObserver {
    /**
     * Token that each callback must carry. enforceInterface throws SecurityException when it does
     * not match.
     */
    static final String DESCRIPTOR = "com.coloros.sau.aidl.IUpdateAppObserver";
    /**
     * The numbering from 1 to 9 must match the codes the proxy passes to transact, and the proxy
     * refers to these constants directly.
     */
    static final int TRANSACTION_onError = 1;
    static final int TRANSACTION_onStatusChanged = 2;
    static final int TRANSACTION_onAppUpdate = 3;
    static final int TRANSACTION_onComplete = 4;
    static final int TRANSACTION_onProgress = 5;
    static final int TRANSACTION_onInstallStatus = 6;
    static final int TRANSACTION_onDataresUpdate = 7;
    static final int TRANSACTION_onDownloadProgress = 8;
    static final int TRANSACTION_onDownloadStatus = 9;

    /**
     * Cast an IBinder object into an com.coloros.sau.aidl.IUpdateAppObserver interface,
     * generating a proxy if needed.
     */
    public static IUpdateAppObserver asInterface(IBinder obj) {
        // A null binder yields a null observer rather than a proxy over nothing.
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // Same-process binders return the local object, so calls skip Parcel marshalling.
        if (iin != null && iin instanceof IUpdateAppObserver) {
            return (IUpdateAppObserver) iin;
        }
        // Any other binder is wrapped, so each callback becomes a transaction to its process.
        return new UpdateAppObserverProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onError: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                String _arg2 = data.readString();
                // Arguments are read as string, int, string, mirroring the writes in
                // UpdateAppObserverProxy.onError.
                this.onError(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onStatusChanged: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                this.onStatusChanged(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onAppUpdate: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                AppUpdateInfo _arg1;
                // A 0 marker means the sender passed null. Otherwise AppUpdateInfo.CREATOR reads
                // the fields that follow.
                if ((0 != data.readInt())) {
                    _arg1 = (AppUpdateInfo) AppUpdateInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                this.onAppUpdate(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onComplete: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                this.onComplete(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onProgress: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                // Reads current, total and speed as longs and then the flags int, which is five
                // values in all with the package name.
                long _arg1 = data.readLong();
                long _arg2 = data.readLong();
                long _arg3 = data.readLong();
                int _arg4 = data.readInt();
                this.onProgress(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onInstallStatus: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                this.onInstallStatus(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDataresUpdate: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                DataresUpdateInfo _arg1;
                // The same presence marker applies here; DataresUpdateInfo.CREATOR reads the eight
                // fields in writeToParcel order.
                if ((0 != data.readInt())) {
                    _arg1 = (DataresUpdateInfo) DataresUpdateInfo.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                this.onDataresUpdate(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDownloadProgress: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                // Same layout as onProgress; only the transaction code tells the two callbacks
                // apart.
                long _arg1 = data.readLong();
                long _arg2 = data.readLong();
                long _arg3 = data.readLong();
                int _arg4 = data.readInt();
                this.onDownloadProgress(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDownloadStatus: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                this.onDownloadStatus(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // Unknown codes go to Binder.onTransact, which handles system codes and otherwise
            // returns false.
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Reads the proxy's static field, so one fallback is shared by every proxy in the process.
     */
    public static IUpdateAppObserver getDefaultImpl() {
        return UpdateAppObserverProxy.defaultImpl;
    }

}
