/*
 * Implements the download-control calls by acting on SAUAppService's state. Result and patch
 * reports become handler messages 7001 and 7002. Pause, resume, cancel and remove look up the
 * package's download id in downloadTimes, treat -1 or any other non-positive value as no download,
 * and pass positive ids to downloadCenter. Observer registration holds one callback at a time in
 * downloadCallback.
 */
package com.coloros.sau.service;

import android.os.Bundle;
import android.os.Message;

import com.coloros.sau.util.SauLogUtil;

final class WorkCtrlImpl extends WorkCtrlStub {
    final SAUAppService service;

    WorkCtrlImpl(SAUAppService service) {
        this.service = service;
    }

    @Override 
    public final void reportUpgradeResult(String packageName, boolean isDelta, boolean fileDeleted) {
        // The handler processes the message later on its own thread, so this Binder call returns
        // without waiting.
        Message message = this.service.serviceHandler.obtainMessage(7001);
        message.obj = packageName;
        message.arg1 = 1;
        if (isDelta) {
            // arg2 encodes the kind: 0 for a delta upgrade, 1 for a full one.
            message.arg2 = 0;
        } else {
            message.arg2 = 1;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("fileDeleted", fileDeleted);
        message.setData(bundle);
        this.service.serviceHandler.sendMessage(message);
    }

    @Override 
    public final void pauseDownload(String packageName) {
        SauLogUtil.infoC("SAUAppService", "[WorkCtrlStub] pauseDownload " + packageName);
        long downloadId = this.service.downloadTimes.getLongOrDefault(packageName, -1L);
        // -1 is the default for an unknown package, so nothing is paused.
        if (downloadId > 0) {
            this.service.downloadCenter.pauseDownload(downloadId);
        }
    }

    @Override 
    public final void resumeDownload(String packageName, boolean isDelta) {
        SauLogUtil.infoC("SAUAppService", "[WorkCtrlStub] resumeDownload " + packageName);
        long downloadId = this.service.downloadTimes.getLongOrDefault(packageName, -1L);
        if (downloadId > 0) {
            this.service.downloadCenter.resumeDownload(downloadId, isDelta);
        }
    }

    @Override 
    public final void cancelDownload(String packageName) {
        long downloadId = this.service.downloadTimes.getLongOrDefault(packageName, -1L);
        if (downloadId > 0) {
            this.service.downloadCenter.cancelDownload(downloadId);
        }
    }

    @Override 
    public final void removeTask(String packageName) {
        long downloadId = this.service.downloadTimes.getLongOrDefault(packageName, -1L);
        if (downloadId > 0) {
            this.service.downloadCenter.cancelDownload(downloadId);
        }
        // Storing -1 makes later pause, resume or cancel calls for this package do nothing.
        this.service.downloadTimes.putLong(packageName, -1L);
    }

    @Override 
    public final void notifyPatchFinished(String packageName) {
        Message message = this.service.serviceHandler.obtainMessage(7002);
        message.obj = packageName;
        message.arg1 = 1;
        this.service.serviceHandler.sendMessage(message);
    }

    @Override 
    public final void unregisterObserver() {
        this.service.downloadCallback = null;
    }

    @Override 
    public final void registerObserver(ProgressObserver progressObserver) {
        // A new registration replaces any earlier observer; a null argument has the same effect as
        // unregisterObserver.
        this.service.downloadCallback = progressObserver;
    }
}
