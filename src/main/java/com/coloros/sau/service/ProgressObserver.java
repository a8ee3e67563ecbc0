/*
 * Callback interface for download progress that can cross processes: ProgressObserverProxy turns
 * each method into a Binder transaction and ProgressObserverStub turns it back. The codes are
 * onProgressDetail 1, onProgress 2, onStart 3, onComplete 4, onError 5 and onPause 6.
 */
package com.coloros.sau.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface ProgressObserver extends IInterface {

    
    public void onComplete(String packageName, boolean isAuto, int tag)
            throws RemoteException;

    
    public void onError(String packageName, boolean isAuto, int tag)
            throws RemoteException;

    
    public void onPause(String packageName, boolean isAuto, int tag)
            throws RemoteException;

    
    public void onProgress(String packageName, long progress)
            throws RemoteException;

    
    public void onProgressDetail(String packageName, long progress,
                                 long totalSize, long speed) throws RemoteException;

    
    public void onStart(String packageName) throws RemoteException;
}
