/*
 * Declares the requests a client can send to the update service for an app or for its Datares
 * items: check, download, install, pause, resume and cancel, plus observer registration and status
 * reporting. SauUpdateAidlStub decodes incoming Binder transactions into these calls. Each call is
 * identified by a package name and a token, and the app variants also carry an int options value.
 */
package com.coloros.sau.aidl;

public interface ISauUpdateAidlInterface extends android.os.IInterface {
    void checkAppUpdate(String packageName, String token, int options) throws android.os.RemoteException;

    void downloadAppUpdate(String packageName, String token, int options) throws android.os.RemoteException;

    void checkDataresUpdate(String packageName, String token) throws android.os.RemoteException;

    void downloadDataresUpdate(String packageName, String token) throws android.os.RemoteException;

    void installDataresUpdate(String packageName, String token) throws android.os.RemoteException;

    void installAppUpdate(String packageName, String token, int options) throws android.os.RemoteException;

    void cancelAppUpdate(String packageName, String token, int options) throws android.os.RemoteException;

    void pauseAppUpdate(String packageName, String token, int options) throws android.os.RemoteException;

    void cancelDataresUpdate(String packageName, String token) throws android.os.RemoteException;

    void pauseDataresUpdate(String packageName, String token) throws android.os.RemoteException;

    void resumeDataresUpdate(String packageName, String token) throws android.os.RemoteException;

    void resumeAppUpdate(String packageName, String token, int options) throws android.os.RemoteException;

    /**
     * Unlike the request methods above, the last three methods declare no RemoteException.
     */
    void registerObserver(String packageName, com.coloros.sau.aidl.IUpdateAppObserver observer);

    /**
     * Only the package name is taken, so nothing here identifies which observer of that package to
     * drop.
     */
    void unregisterObserver(String packageName) ;

    void reportStatus(String packageName, String token, int status);

}
