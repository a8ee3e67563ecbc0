/*
 * Control interface for downloads and upgrade results. WorkCtrlImpl implements it, and
 * WorkCtrlStub feeds it from Binder transactions. Register and unregister attach or drop the
 * single ProgressObserver that receives progress callbacks.
 */
package com.coloros.sau.service;

import android.os.IInterface;

public interface WorkCtrl extends IInterface {

    
    public void cancelDownload(String packageName);

    
    public void notifyPatchFinished(String packageName);

    
    public void pauseDownload(String packageName);

    
    public void registerObserver(ProgressObserver observer);

    
    public void removeTask(String packageName);

    
    public void reportUpgradeResult(String packageName, boolean isDelta, boolean fileDeleted);

    
    public void resumeDownload(String packageName, boolean isDelta);

    
    public void unregisterObserver();

}
