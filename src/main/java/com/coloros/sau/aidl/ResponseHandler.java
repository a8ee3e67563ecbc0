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

final class ResponseHandler extends Handler {
    final SauBinderUpdateService service;

    ResponseHandler(SauBinderUpdateService sauBinderUpdateService, Looper looper) {
        super(looper);
        this.service = sauBinderUpdateService;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 14001:
                SauLogUtil.debugC("SauBinderUpdateService", "check response ");
                if (message.obj instanceof String) {
                    String str = (String) message.obj;
                    List<IUpdateAppObserver> observers = SauBinderUpdateService.getObserverList(this.service, str, "app_check_observer");
                    if (observers == null) {
                        SauLogUtil.debugC("SauBinderUpdateService", str + " check observer is null");
                        return;
                    }
                    boolean z = false;
                    AppUpdateInfo queryAppUpdateInfo = DbHelper.queryAppUpdateInfo(this.service.context, str);
                    SauLogUtil.debugC("SauBinderUpdateService", "appUpdateInfo=" + queryAppUpdateInfo);
                    if (!(queryAppUpdateInfo == null || queryAppUpdateInfo.packageName == null)) {
                        if (queryAppUpdateInfo.downloadStatus == 4 && (queryAppUpdateInfo.flags & 67108864) != 0) {
                            queryAppUpdateInfo.downloadStatus = -1;
                        }
                        SauLogUtil.debugC("SauBinderUpdateService", "after change,pkg=" + str + ",info=" + queryAppUpdateInfo);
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
                        z = true;
                    }
                    for (IUpdateAppObserver iUpdateAppObserver : observers) {
                        try {
                            SauLogUtil.debugC("SauBinderUpdateService", "pkg=" + str + ",info=" + queryAppUpdateInfo);
                            if (z) {
                                iUpdateAppObserver.onAppUpdate(str, queryAppUpdateInfo);
                            } else {
                                iUpdateAppObserver.onAppUpdate(str, new AppUpdateInfo());
                            }
                            SauLogUtil.debugC("SauBinderUpdateService", "pkg=" + str + ",result=" + (z ? 1 : 0));
                            iUpdateAppObserver.onStatusChanged(str, z ? 1 : 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    SauBinderUpdateService.removeObserverList(this.service, str, "app_check_observer");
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

    private void handleDownloadResponse(Message message) {
        SauLogUtil.debugC("SauBinderUpdateService", "downloading response");
        if (message.obj instanceof String) {
            String str = (String) message.obj;
            List observers = SauBinderUpdateService.getObserverList(this.service, str, "app_download_observer");
            if (observers == null) {
                SauLogUtil.debugC("SauBinderUpdateService", str + " downloading observer is null");
                return;
            }
            Bundle data = message.getData();
            long j = data.getLong("currentSize");
            long j2 = data.getLong("totalSize");
            long j3 = data.getLong("speed");
            int i = data.getInt("status");
            if (!(j == -1 || j2 == -1)) {
                Iterator it = observers.iterator();
                while (it.hasNext()) {
                    try {
                        ((IUpdateAppObserver) it.next()).onProgress(str, j, j2, j3, i);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Download finished: drop the observers
            if (j2 != -1 && j == j2) {
                SauBinderUpdateService.removeObserverList(this.service, str, "app_download_observer");
            }
        }
    }

    private void handleInstallResponse(Message message) {
        SauLogUtil.debugC("SauBinderUpdateService", "install response");
        if (message.obj instanceof String) {
            String str = (String) message.obj;
            int i = message.arg1;
            List<IUpdateAppObserver> observers = SauBinderUpdateService.getObserverList(this.service, str, "app_install_observer");
            if (observers == null) {
                SauLogUtil.debugC("SauBinderUpdateService", str + "install observer is null");
                return;
            }
            for (IUpdateAppObserver onComplete : observers) {
                try {
                    onComplete.onComplete(str, i);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            SauBinderUpdateService.removeObserverList(this.service, str, "app_install_observer");
        }
    }

    private void handleDataresDownloadResponse(Message message) {
        SauLogUtil.debugC("SauBinderUpdateService", "downloading datares response");
        if (message.obj instanceof String) {
            String str = (String) message.obj;
            List observers = SauBinderUpdateService.getObserverList(this.service, str, "datares_download_observer");
            if (observers == null) {
                SauLogUtil.debugC("SauBinderUpdateService", str + " downloading datares observer is null");
                return;
            }
            Bundle data = message.getData();
            long j = data.getLong("currentSize");
            long j2 = data.getLong("totalSize");
            long j3 = data.getLong("speed");
            int i = data.getInt("status");
            if (!(j == -1 || j2 == -1)) {
                Iterator it = observers.iterator();
                while (it.hasNext()) {
                    try {
                        ((IUpdateAppObserver) it.next()).onDownloadProgress(str, j, j2, j3, i);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (j2 != -1 && j == j2) {
                SauBinderUpdateService.removeObserverList(this.service, str, "datares_download_observer");
            }
        }
    }

    private void handleDataresInstallResponse(Message message) {
        SauLogUtil.debugC("SauBinderUpdateService", "install datares response");
        if (message.obj instanceof String) {
            String str = (String) message.obj;
            int i = message.arg1;
            List<IUpdateAppObserver> observers = SauBinderUpdateService.getObserverList(this.service, str, "datares_install_observer");
            if (observers == null) {
                SauLogUtil.debugC("SauBinderUpdateService", str + "install datares observer is null");
                return;
            }
            for (IUpdateAppObserver onDownloadStatus : observers) {
                try {
                    onDownloadStatus.onDownloadStatus(str, i);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            SauBinderUpdateService.removeObserverList(this.service, str, "datares_install_observer");
        }
    }

    private void handleDataresCheckResponse(Message message) {
        SauLogUtil.debugC("SauBinderUpdateService", "check datares response ");
        if (message.obj instanceof String) {
            String str = (String) message.obj;
            List<IUpdateAppObserver> observers = SauBinderUpdateService.getObserverList(this.service, str, "datares_check_observer");
            if (observers == null) {
                SauLogUtil.debugC("SauBinderUpdateService", str + " check datares observer is null");
                return;
            }
            boolean z = false;
            DataresUpdateInfo queryDataResUpdateInfo = DbHelper.queryDataResUpdateInfo(this.service.context, str);
            if (!(queryDataResUpdateInfo == null || queryDataResUpdateInfo.busCode == null)) {
                this.service.packageObservers.put(str, queryDataResUpdateInfo);
                z = true;
            }
            for (IUpdateAppObserver iUpdateAppObserver : observers) {
                try {
                    SauLogUtil.debugC("SauBinderUpdateService", "busCode=" + str + ",info=" + queryDataResUpdateInfo);
                    if (z && queryDataResUpdateInfo.busCode != null) {
                        queryDataResUpdateInfo.busCode = str;
                        iUpdateAppObserver.onDataresUpdate(str, queryDataResUpdateInfo);
                    }
                    SauLogUtil.debugC("SauBinderUpdateService", "busCode=" + str + ",result=" + (z ? 1 : 0));
                    iUpdateAppObserver.onInstallStatus(str, z ? 1 : 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            SauBinderUpdateService.removeObserverList(this.service, str, "datares_check_observer");
        }
    }
}
