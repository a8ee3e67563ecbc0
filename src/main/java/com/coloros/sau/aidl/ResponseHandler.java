/*
 * Delivers the service's update results to remote observers on the looper it is built with. Each
 * message names a package or busCode in obj. The matching observer list of one type is fetched
 * from the service, every observer in it is called, and the list is then removed. Download
 * progress is the exception: it keeps its list until currentSize reaches totalSize. Check
 * responses read the stored result from DbHelper, and for data resources they also cache it in the
 * service's dataresUpdateInfos.
 */
package com.coloros.sau.aidl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.coloros.sau.db.DbHelper;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauLogUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the service so each handler can look up and remove its observer lists and reach its
 * context for database and network queries.
 */
final class ResponseHandler extends Handler {
    final SauBinderUpdateService service;

    ResponseHandler(SauBinderUpdateService sauBinderUpdateService, Looper looper) {
        super(looper);
        this.service = sauBinderUpdateService;
    }

    @Override
    public final void handleMessage(Message message) {
        // UpdateRequestBinder sends 14001 and 14201 when a check is answered from stored data.
        // 14002, 14003, 14202 and 14203 carry download progress and install results, and any other
        // code is ignored.
        switch (message.what) {
            case 14001:
                SauLogUtil.debugC("SauBinderUpdateService", "check response ");
                // A message whose obj is not a String is dropped without touching any observer
                // list.
                if (message.obj instanceof String) {
                    String packageName = (String) message.obj;
                    List<IUpdateAppObserver> observers = SauBinderUpdateService.getObserverList(this.service, packageName, "app_check_observer");
                    // With no list there is nobody to answer, so nothing is queried or removed.
                    if (observers == null) {
                        SauLogUtil.debugC("SauBinderUpdateService", packageName + " check observer is null");
                        return;
                    }
                    boolean found = false;
                    AppUpdateInfo queryAppUpdateInfo = DbHelper.queryAppUpdateInfo(this.service.context, packageName);
                    SauLogUtil.debugC("SauBinderUpdateService", "appUpdateInfo=" + queryAppUpdateInfo);
                    // Only a row with a packageName counts as found; otherwise every observer gets
                    // an empty AppUpdateInfo and status 0.
                    if (!(queryAppUpdateInfo == null || queryAppUpdateInfo.packageName == null)) {
                        // A downloadStatus of 4 with flag bit 26 (67108864) set is reported as -1;
                        // the change is made on the queried object before it is sent.
                        if (queryAppUpdateInfo.downloadStatus == 4 && (queryAppUpdateInfo.flags & 67108864) != 0) {
                            queryAppUpdateInfo.downloadStatus = -1;
                        }
                        SauLogUtil.debugC("SauBinderUpdateService", "after change,pkg=" + packageName + ",info=" + queryAppUpdateInfo);
                        // conditionFlags gains 2 for any nonzero network type, 4 more for type 1,
                        // and 8 if the file at fileName exists; for example, type 1 with the file
                        // present ORs in 14.
                        int networkType = CommonUtil.getNetworkType(this.service.context);
                        if (networkType != 0) {
                            queryAppUpdateInfo.conditionFlags |= 2;
                            if (networkType == 1) {
                                queryAppUpdateInfo.conditionFlags |= 4;
                            }
                        }
                        if (queryAppUpdateInfo.fileName != null && new File(queryAppUpdateInfo.fileName).exists()) {
                            queryAppUpdateInfo.conditionFlags |= 8;
                        }
                        found = true;
                    }
                    // A RemoteException from one observer skips only that observer's
                    // onStatusChanged, and the loop goes on to the rest.
                    for (IUpdateAppObserver observer : observers) {
                        try {
                            SauLogUtil.debugC("SauBinderUpdateService", "pkg=" + packageName + ",info=" + queryAppUpdateInfo);
                            if (found) {
                                observer.onAppUpdate(packageName, queryAppUpdateInfo);
                            } else {
                                observer.onAppUpdate(packageName, new AppUpdateInfo());
                            }
                            SauLogUtil.debugC("SauBinderUpdateService", "pkg=" + packageName + ",result=" + (found ? 1 : 0));
                            observer.onStatusChanged(packageName, found ? 1 : 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    // Removing the list makes each registration answer one check; a later check
                    // must register the observer again, as checkAppUpdate does.
                    SauBinderUpdateService.removeObserverList(this.service, packageName, "app_check_observer");
                    return;
                }
                return;
            case 14002:
                handleDownloadResponse(message);
                return;
            case 14003:
                handleInstallResponse(message);
                return;
            default:
                switch (message.what) {
                    case 14201:
                        handleDataresCheckResponse(message);
                        return;
                    case 14202:
                        handleDataresDownloadResponse(message);
                        return;
                    case 14203:
                        handleDataresInstallResponse(message);
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Progress is sent only when both sizes are known (not -1). Bundle.getLong returns 0 for a
     * missing key, so a message without sizes reports 0 of 0 and, since 0 equals 0, also removes
     * the list.
     */
    private void handleDownloadResponse(Message message) {
        SauLogUtil.debugC("SauBinderUpdateService", "downloading response");
        if (message.obj instanceof String) {
            String packageName = (String) message.obj;
            List observers = SauBinderUpdateService.getObserverList(this.service, packageName, "app_download_observer");
            if (observers == null) {
                SauLogUtil.debugC("SauBinderUpdateService", packageName + " downloading observer is null");
                return;
            }
            Bundle data = message.getData();
            long currentSize = data.getLong("currentSize");
            long totalSize = data.getLong("totalSize");
            long speed = data.getLong("speed");
            int status = data.getInt("status");
            // The completion test below still runs when progress was skipped here.
            if (!(currentSize == -1 || totalSize == -1)) {
                Iterator it = observers.iterator();
                while (it.hasNext()) {
                    try {
                        ((IUpdateAppObserver) it.next()).onProgress(packageName, currentSize, totalSize, speed, status);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Download finished: drop the observers
            if (totalSize != -1 && currentSize == totalSize) {
                SauBinderUpdateService.removeObserverList(this.service, packageName, "app_download_observer");
            }
        }
    }

    /**
     * The install result in arg1 is passed to each observer's onComplete unchanged, and the list
     * is then removed whatever the result.
     */
    private void handleInstallResponse(Message message) {
        SauLogUtil.debugC("SauBinderUpdateService", "install response");
        if (message.obj instanceof String) {
            String packageName = (String) message.obj;
            int result = message.arg1;
            List<IUpdateAppObserver> observers = SauBinderUpdateService.getObserverList(this.service, packageName, "app_install_observer");
            if (observers == null) {
                SauLogUtil.debugC("SauBinderUpdateService", packageName + "install observer is null");
                return;
            }
            for (IUpdateAppObserver observer : observers) {
                try {
                    observer.onComplete(packageName, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            SauBinderUpdateService.removeObserverList(this.service, packageName, "app_install_observer");
        }
    }

    /**
     * Same flow as handleDownloadResponse for a data resource: it is keyed by busCode and reported
     * through onDownloadProgress, and the list is removed once currentSize equals totalSize, for
     * example 2048 of 2048.
     */
    private void handleDataresDownloadResponse(Message message) {
        SauLogUtil.debugC("SauBinderUpdateService", "downloading datares response");
        if (message.obj instanceof String) {
            String busCode = (String) message.obj;
            List observers = SauBinderUpdateService.getObserverList(this.service, busCode, "datares_download_observer");
            if (observers == null) {
                SauLogUtil.debugC("SauBinderUpdateService", busCode + " downloading datares observer is null");
                return;
            }
            Bundle data = message.getData();
            long currentSize = data.getLong("currentSize");
            long totalSize = data.getLong("totalSize");
            long speed = data.getLong("speed");
            int status = data.getInt("status");
            if (!(currentSize == -1 || totalSize == -1)) {
                Iterator it = observers.iterator();
                while (it.hasNext()) {
                    try {
                        ((IUpdateAppObserver) it.next()).onDownloadProgress(busCode, currentSize, totalSize, speed, status);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (totalSize != -1 && currentSize == totalSize) {
                SauBinderUpdateService.removeObserverList(this.service, busCode, "datares_download_observer");
            }
        }
    }

    /**
     * The install result in arg1 reaches the observers through onDownloadStatus, after which the
     * datares install list is removed.
     */
    private void handleDataresInstallResponse(Message message) {
        SauLogUtil.debugC("SauBinderUpdateService", "install datares response");
        if (message.obj instanceof String) {
            String busCode = (String) message.obj;
            int result = message.arg1;
            List<IUpdateAppObserver> observers = SauBinderUpdateService.getObserverList(this.service, busCode, "datares_install_observer");
            if (observers == null) {
                SauLogUtil.debugC("SauBinderUpdateService", busCode + "install datares observer is null");
                return;
            }
            for (IUpdateAppObserver observer : observers) {
                try {
                    observer.onDownloadStatus(busCode, result);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            SauBinderUpdateService.removeObserverList(this.service, busCode, "datares_install_observer");
        }
    }

    /**
     * Unlike the app check, a found result is also stored in the service's dataresUpdateInfos.
     * Observers get onDataresUpdate only when found, while onInstallStatus with 1 or 0 goes to
     * every observer.
     */
    private void handleDataresCheckResponse(Message message) {
        SauLogUtil.debugC("SauBinderUpdateService", "check datares response ");
        if (message.obj instanceof String) {
            String busCode = (String) message.obj;
            List<IUpdateAppObserver> observers = SauBinderUpdateService.getObserverList(this.service, busCode, "datares_check_observer");
            if (observers == null) {
                SauLogUtil.debugC("SauBinderUpdateService", busCode + " check datares observer is null");
                return;
            }
            boolean found = false;
            DataresUpdateInfo queryDataResUpdateInfo = DbHelper.queryDataResUpdateInfo(this.service.context, busCode);
            // A null result, or one without a busCode, is treated as nothing found and is not
            // cached.
            if (!(queryDataResUpdateInfo == null || queryDataResUpdateInfo.busCode == null)) {
                this.service.dataresUpdateInfos.put(busCode, queryDataResUpdateInfo);
                found = true;
            }
            for (IUpdateAppObserver observer : observers) {
                try {
                    SauLogUtil.debugC("SauBinderUpdateService", "busCode=" + busCode + ",info=" + queryDataResUpdateInfo);
                    if (found && queryDataResUpdateInfo.busCode != null) {
                        // The info sent out carries the exact busCode the caller asked with.
                        queryDataResUpdateInfo.busCode = busCode;
                        observer.onDataresUpdate(busCode, queryDataResUpdateInfo);
                    }
                    SauLogUtil.debugC("SauBinderUpdateService", "busCode=" + busCode + ",result=" + (found ? 1 : 0));
                    observer.onInstallStatus(busCode, found ? 1 : 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // As with app checks, the list is dropped so each registration answers one check.
            SauBinderUpdateService.removeObserverList(this.service, busCode, "datares_check_observer");
        }
    }
}
