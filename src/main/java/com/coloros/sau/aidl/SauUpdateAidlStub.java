/*
 * Server-side Binder base for ISauUpdateAidlInterface. A subclass implements the request methods,
 * and onTransact turns each incoming transaction code into one of those calls. Every request first
 * checks the interface token, then reads arguments in the order the client wrote them: the package
 * name and token, plus an int options value for app requests. The reply carries only the
 * no-exception marker, so callers receive no return value. Unknown codes fall through to Binder's
 * default handling.
 */
package com.coloros.sau.aidl;

public abstract class SauUpdateAidlStub extends android.os.Binder implements com.coloros.sau.aidl.ISauUpdateAidlInterface {
    /**
     * Interface token that every caller must write first. enforceInterface throws
     * SecurityException when a Parcel carries any other token.
     */
    private static final java.lang.String DESCRIPTOR = "com.coloros.sau.aidl.ISauUpdateAidlInterface";
    /**
     * Codes start at 1, which is FIRST_CALL_TRANSACTION, and must match the client proxy's
     * numbering one for one. Changing or reordering them routes calls to the wrong method.
     */
    static final int TRANSACTION_checkAppUpdate = 1;
    static final int TRANSACTION_downloadAppUpdate = 2;
    static final int TRANSACTION_checkDataresUpdate = 3;
    static final int TRANSACTION_downloadDataresUpdate = 4;
    static final int TRANSACTION_installDataresUpdate = 5;
    static final int TRANSACTION_installAppUpdate = 6;
    static final int TRANSACTION_cancelAppUpdate = 7;
    static final int TRANSACTION_pauseAppUpdate = 8;
    static final int TRANSACTION_cancelDataresUpdate = 9;
    static final int TRANSACTION_pauseDataresUpdate = 10;
    static final int TRANSACTION_resumeDataresUpdate = 11;
    static final int TRANSACTION_resumeAppUpdate = 12;
    static final int TRANSACTION_registerObserver = 13;
    static final int TRANSACTION_unregisterObserver = 14;
    static final int TRANSACTION_reportStatus = 15;

    public SauUpdateAidlStub() {
        // Registers this object as its own local interface, so queryLocalInterface with DESCRIPTOR
        // returns it to same-process callers instead of a proxy.
        this.attachInterface(this, DESCRIPTOR);
    }

    public android.os.IBinder asBinder() {
        // A stub is its own binder, so the object handed to clients and the implementation are the
        // same.
        return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        switch (code) {
            // Answers a descriptor query with the token and no token check, so a client can learn
            // which interface this binder serves.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // App requests read two strings and then an int. A client that writes them in another
            // order would deliver the wrong token or options value.
            case TRANSACTION_checkAppUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                int _arg2;
                _arg2 = data.readInt();
                this.checkAppUpdate(_arg0, _arg1, _arg2);
                // Written only after the implementation returns normally, so the client's
                // readException finds no error.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_downloadAppUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                int _arg2;
                _arg2 = data.readInt();
                this.downloadAppUpdate(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            // Datares requests carry only the package name and the token, with no options int.
            case TRANSACTION_checkDataresUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                this.checkDataresUpdate(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_downloadDataresUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                this.downloadDataresUpdate(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // Install for Datares has the same two-string layout as check and download.
            case TRANSACTION_installDataresUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                this.installDataresUpdate(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // App install, cancel, pause and resume all share the string, string, int layout of
            // checkAppUpdate.
            case TRANSACTION_installAppUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                int _arg2;
                _arg2 = data.readInt();
                this.installAppUpdate(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancelAppUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                int _arg2;
                _arg2 = data.readInt();
                this.cancelAppUpdate(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_pauseAppUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                int _arg2;
                _arg2 = data.readInt();
                this.pauseAppUpdate(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_cancelDataresUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                this.cancelDataresUpdate(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_pauseDataresUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                this.pauseDataresUpdate(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_resumeDataresUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                this.resumeDataresUpdate(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_resumeAppUpdate: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                int _arg2;
                _arg2 = data.readInt();
                this.resumeAppUpdate(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            // The observer arrives as a strong binder. asInterface returns the local object for a
            // same-process caller, a proxy otherwise, or null when the binder is null.
            case TRANSACTION_registerObserver: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                com.coloros.sau.aidl.IUpdateAppObserver _arg1;
                _arg1 = com.coloros.sau.aidl.UpdateAppObserverStub.asInterface(data.readStrongBinder());
                this.registerObserver(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            // The observer binder is read, but only the package name is passed on to
            // unregisterObserver.
            case TRANSACTION_unregisterObserver: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                com.coloros.sau.aidl.IUpdateAppObserver _arg1;
                _arg1 = com.coloros.sau.aidl.UpdateAppObserverStub.asInterface(data.readStrongBinder());
                this.unregisterObserver(_arg0);
                reply.writeNoException();
                return true;
            }
            // reportStatus carries a package name, a token and an int status, in that order.
            case TRANSACTION_reportStatus: {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                int _arg2;
                _arg2 = data.readInt();
                this.reportStatus(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            // Unknown codes go to Binder.onTransact, which handles system codes such as dump and
            // otherwise returns false.
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
