package com.coloros.sau.aidl;

import android.os.Binder;
import android.os.Message;
import android.os.RemoteException;

import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DeepSleepReporter;
import com.coloros.sau.util.SauLogUtil;

import java.util.Arrays;

final class UpdateRequestBinder extends SauUpdateAidlStub {
    final SauBinderUpdateService service;

    UpdateRequestBinder(SauBinderUpdateService service2) {
        this.service = service2;
    }

    @Override
    public final void checkAppUpdate(String str, String str2, int i) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request check: " + str2 + ", flag=" + Integer.toHexString(i));
        DeepSleepReporter.reportCheckAppUpdate(this.service.context, str, str2, i);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            IUpdateAppObserver iUpdateAppObserver = (IUpdateAppObserver) this.service.pendingRequests.get(str);
            SauBinderUpdateService.addObserver(this.service, iUpdateAppObserver, str2, "app_check_observer");
            long currentTimeMillis = System.currentTimeMillis();
            if (CommonUtil.isValueOne(i) && CommonUtil.getNetworkType(this.service.context) != 0 && CommonUtil.shouldRequestCheck(this.service.context, str, str2, currentTimeMillis, "&package_name&")) {
                this.service.dataresCache.putLong(str + "&package_name&" + str2, currentTimeMillis);
                this.service.appService.notifyZipDownloadStart(str2);
                return;
            }
            // Answer from the stored result instead of requesting a new check
            Message obtainMessage = this.service.workHandler.obtainMessage(14001);
            obtainMessage.obj = str2;
            obtainMessage.sendToTarget();
        }
    }

    @Override
    public final void downloadAppUpdate(String str, String str2, int i) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request start download: " + str2 + ", flag=" + Integer.toHexString(i));
        DeepSleepReporter.reportDownloadAppUpdate(this.service.context, str, str2, i);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            IUpdateAppObserver iUpdateAppObserver = (IUpdateAppObserver) this.service.pendingRequests.get(str);
            SauBinderUpdateService.addObserver(this.service, iUpdateAppObserver, str2, "app_download_observer");
            if (CommonUtil.isBit27Set(i)) {
                SauBinderUpdateService.addObserver(this.service, iUpdateAppObserver, str2, "app_install_observer");
            }
            this.service.appService.notifyZipState(str2, i);
        }
    }

    @Override
    public final void checkDataresUpdate(String str, String str2) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request pause download: " + str2);
        DeepSleepReporter.reportPauseDownload(this.service.context, str, str2);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(str), str2, "app_download_observer");
            this.service.appService.notifyZipPause(str2);
        }
    }

    @Override
    public final void downloadDataresUpdate(String str, String str2) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request resume download: " + str2);
        DeepSleepReporter.reportResumeDownload(this.service.context, str, str2);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(str), str2, "app_download_observer");
            this.service.appService.notifyZipFinish(str2);
        }
    }

    @Override
    public final void installDataresUpdate(String str, String str2) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request cancel download: " + str2);
        DeepSleepReporter.reportCancelDownload(this.service.context, str, str2);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(str), str2, "app_download_observer");
            this.service.appService.notifyZipFail(str2);
        }
    }

    @Override
    public final void installAppUpdate(String str, String str2, int i) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request start install: " + str2 + ",flag=" + Integer.toHexString(i));
        DeepSleepReporter.reportInstallAppUpdate(this.service.context, str, str2);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(str), str2, "app_install_observer");
            this.service.appService.notifyBinderDownloadProgress(str2, i);
        }
    }

    @Override
    public final void cancelAppUpdate(String str, String str2, int i) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request check datares: " + str2 + ",flag=" + Integer.toHexString(i));
        DeepSleepReporter.reportCheckDataresUpdate(this.service.context, str, str2, i);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            IUpdateAppObserver iUpdateAppObserver = (IUpdateAppObserver) this.service.pendingRequests.get(str);
            SauBinderUpdateService.addObserver(this.service, iUpdateAppObserver, str2, "datares_check_observer");
            long currentTimeMillis = System.currentTimeMillis();
            if (CommonUtil.isValueOne(i) && CommonUtil.getNetworkType(this.service.context) != 0 && CommonUtil.shouldRequestCheck(this.service.context, str, str2, currentTimeMillis, "&bus_code&")) {
                this.service.dataresCache.putLong(str + "&bus_code&" + str2, currentTimeMillis);
                this.service.appService.notifyDataResStart(str2);
                return;
            }
            Message obtainMessage = this.service.workHandler.obtainMessage(14201);
            obtainMessage.obj = str2;
            obtainMessage.sendToTarget();
        }
    }

    @Override
    public final void pauseAppUpdate(String str, String str2, int i) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request start datares download: " + str2 + ", flag=" + Integer.toHexString(i));
        DeepSleepReporter.reportDownloadDataresUpdate(this.service.context, str, str2, i);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            IUpdateAppObserver iUpdateAppObserver = (IUpdateAppObserver) this.service.pendingRequests.get(str);
            SauBinderUpdateService.addObserver(this.service, iUpdateAppObserver, str2, "datares_download_observer");
            if (CommonUtil.isBit27Set(i)) {
                SauBinderUpdateService.addObserver(this.service, iUpdateAppObserver, str2, "datares_install_observer");
            }
            this.service.appService.notifyDataResState(str2, i);
        }
    }

    @Override
    public final void cancelDataresUpdate(String str, String str2) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request pause datares download: " + str2);
        DeepSleepReporter.reportPauseDataresDownload(this.service.context, str, str2);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(str), str2, "datares_download_observer");
            this.service.appService.notifyDataResPause(str2);
        }
    }

    @Override
    public final void pauseDataresUpdate(String str, String str2) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request resume datares download: " + str2);
        DeepSleepReporter.reportResumeDataresDownload(this.service.context, str, str2);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(str), str2, "datares_download_observer");
            this.service.appService.notifyDataResFinish(str2);
        }
    }

    @Override
    public final void resumeDataresUpdate(String str, String str2) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request cancel datares download: " + str2);
        DeepSleepReporter.reportCancelDataresDownload(this.service.context, str, str2);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(str), str2, "datares_download_observer");
            this.service.appService.notifyDataResFail(str2);
        }
    }

    @Override
    public final void resumeAppUpdate(String str, String str2, int i) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", str + " request start datares install: " + str2 + ",flag=" + Integer.toHexString(i));
        DeepSleepReporter.reportInstallDataresUpdate(this.service.context, str, str2);
        SauBinderUpdateService.checkCallingPackage(this.service, str);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(str), str2, "datares_install_observer");
            this.service.appService.notifyDataResProgress(str2, i);
        }
    }

    @Override
    public final void registerObserver(String str, IUpdateAppObserver iUpdateAppObserver) {
        SauLogUtil.debugC("SauBinderUpdateService", "register observer " + iUpdateAppObserver + " for " + str);
        checkCallerOwns(str);
        this.service.pendingRequests.put(str, iUpdateAppObserver);
    }

    // Registering comes before the permission handshake, so only the caller's ownership of the
    // package is checked here.
    private void checkCallerOwns(String packageName) {
        String[] packages = this.service.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packages == null || !Arrays.asList(packages).contains(packageName)) {
            throw new SecurityException(packageName + " is not real callPackageName , has no permission to request service!");
        }
    }

    @Override
    public final void unregisterObserver(String str) {
        this.service.pendingRequests.remove(str);
        this.service.permissionLevels.remove(str);
        if (this.service.pendingRequests.isEmpty()) {
            this.service.observerMaps.clear();
            this.service.initObserverMaps();
        }
    }

    @Override
    public final void reportStatus(String str, String str2, int i) {
        this.service.workHandler.post(new PermissionCheckTask(this, i, str, str2, Binder.getCallingUid()));
    }
}
