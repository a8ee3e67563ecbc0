/*
 * Callbacks the update service sends back to a registered client, each tagged with a package name.
 * They report errors, status changes, progress as current, total and speed, completion, and update
 * details as AppUpdateInfo or DataresUpdateInfo. UpdateAppObserverProxy marshals the calls and
 * UpdateAppObserverStub unpacks them.
 */
package com.coloros.sau.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IUpdateAppObserver extends IInterface {
    void onError(String pkgName, int status, String msg) throws RemoteException;
    void onStatusChanged(String pkgName, int status) throws RemoteException;
    void onAppUpdate(String pkgName, AppUpdateInfo info) throws RemoteException;
    void onComplete(String pkgName, int flags) throws RemoteException;
    void onProgress(String pkgName, long current, long total, long speed, int flags) throws RemoteException;
    void onInstallStatus(String pkgName, int status) throws RemoteException;
    void onDataresUpdate(String pkgName, DataresUpdateInfo info) throws RemoteException;
    void onDownloadProgress(String pkgName, long current, long total, long speed, int flags) throws RemoteException;
    void onDownloadStatus(String pkgName, int status) throws RemoteException;
}
