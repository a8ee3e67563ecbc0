/*
 * Receives update requests from client apps over Binder and turns each into an observer
 * registration plus a call on the service's appService. Each request method reports to
 * DeepSleepReporter and runs checkCallingPackage. Then, only if appService is set, it adds the
 * observer the caller stored through registerObserver to a list keyed by the target package or
 * busCode and the request type, and forwards the request. Check requests may instead answer from
 * stored data by sending 14001 or 14201 to workHandler, which ResponseHandler handles.
 * reportStatus starts the permission handshake by posting a PermissionCheckTask.
 */
package com.coloros.sau.aidl;

import android.os.Binder;
import android.os.Message;
import android.os.RemoteException;

import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.DeepSleepReporter;
import com.coloros.sau.util.SauLogUtil;

import java.util.Arrays;

final class UpdateRequestBinder extends SauUpdateAidlStub {
    /**
     * Shared with ResponseHandler and PermissionCheckTask, which read pendingRequests and the
     * observer lists through it.
     */
    final SauBinderUpdateService service;

    UpdateRequestBinder(SauBinderUpdateService service) {
        this.service = service;
    }

    @Override
    public final void checkAppUpdate(String callerPackage, String packageName, int flags) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request check: " + packageName + ", flag=" + Integer.toHexString(flags));
        DeepSleepReporter.reportCheckAppUpdate(this.service.context, callerPackage, packageName, flags);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        // With appService unset the request is dropped after the package check, and no observer is
        // registered.
        if (this.service.appService != null) {
            // The observer is looked up by callerPackage, so registerObserver must have run for
            // that caller before it can get any answer.
            IUpdateAppObserver observer = (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage);
            SauBinderUpdateService.addObserver(this.service, observer, packageName, "app_check_observer");
            long currentTimeMillis = System.currentTimeMillis();
            // A fresh check runs only if isValueOne accepts flags, a network is up and
            // shouldRequestCheck allows it. The time is then stored under callerPackage +
            // "&package_name&" + packageName, for example "a&package_name&b", and no 14001 message
            // is sent here.
            if (CommonUtil.isValueOne(flags) && CommonUtil.getNetworkType(this.service.context) != 0 && CommonUtil.shouldRequestCheck(this.service.context, callerPackage, packageName, currentTimeMillis, "&package_name&")) {
                this.service.dataresCache.putLong(callerPackage + "&package_name&" + packageName, currentTimeMillis);
                this.service.appService.notifyZipDownloadStart(packageName);
                return;
            }
            // Answer from the stored result instead of requesting a new check
            Message message = this.service.workHandler.obtainMessage(14001);
            message.obj = packageName;
            message.sendToTarget();
        }
    }

    @Override
    public final void downloadAppUpdate(String callerPackage, String packageName, int flags) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request start download: " + packageName + ", flag=" + Integer.toHexString(flags));
        DeepSleepReporter.reportDownloadAppUpdate(this.service.context, callerPackage, packageName, flags);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        if (this.service.appService != null) {
            // Download requests have no throttle and reach appService whenever it is set.
            IUpdateAppObserver observer = (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage);
            SauBinderUpdateService.addObserver(this.service, observer, packageName, "app_download_observer");
            // When isBit27Set accepts flags, the same observer is also registered for install, so
            // it receives the install result through handleInstallResponse.
            if (CommonUtil.isBit27Set(flags)) {
                SauBinderUpdateService.addObserver(this.service, observer, packageName, "app_install_observer");
            }
            this.service.appService.notifyZipState(packageName, flags);
        }
    }

    /**
     * Named checkDataresUpdate but, as its log says, it registers a download observer for the app
     * package and calls notifyZipPause.
     */
    @Override
    public final void checkDataresUpdate(String callerPackage, String packageName) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request pause download: " + packageName);
        DeepSleepReporter.reportPauseDownload(this.service.context, callerPackage, packageName);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage), packageName, "app_download_observer");
            this.service.appService.notifyZipPause(packageName);
        }
    }

    /**
     * Logged as the resume request: it registers for download progress and calls notifyZipFinish.
     */
    @Override
    public final void downloadDataresUpdate(String callerPackage, String packageName) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request resume download: " + packageName);
        DeepSleepReporter.reportResumeDownload(this.service.context, callerPackage, packageName);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage), packageName, "app_download_observer");
            this.service.appService.notifyZipFinish(packageName);
        }
    }

    /**
     * Logged as the cancel request: it registers a download observer and calls notifyZipFail for
     * packageName.
     */
    @Override
    public final void installDataresUpdate(String callerPackage, String packageName) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request cancel download: " + packageName);
        DeepSleepReporter.reportCancelDownload(this.service.context, callerPackage, packageName);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage), packageName, "app_download_observer");
            this.service.appService.notifyZipFail(packageName);
        }
    }

    /**
     * Registers an install observer and passes flags to notifyBinderDownloadProgress; observers
     * registered here are served by the 14003 handler in ResponseHandler.
     */
    @Override
    public final void installAppUpdate(String callerPackage, String packageName, int flags) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request start install: " + packageName + ",flag=" + Integer.toHexString(flags));
        DeepSleepReporter.reportInstallAppUpdate(this.service.context, callerPackage, packageName);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage), packageName, "app_install_observer");
            this.service.appService.notifyBinderDownloadProgress(packageName, flags);
        }
    }

    /**
     * Logged as the data resource check. It uses the same throttle as checkAppUpdate, but the key
     * is built with "&bus_code&" and the check starts through notifyDataResStart; otherwise
     * message 14201 answers from the database.
     */
    @Override
    public final void cancelAppUpdate(String callerPackage, String busCode, int flags) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request check datares: " + busCode + ",flag=" + Integer.toHexString(flags));
        DeepSleepReporter.reportCheckDataresUpdate(this.service.context, callerPackage, busCode, flags);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        if (this.service.appService != null) {
            IUpdateAppObserver observer = (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage);
            SauBinderUpdateService.addObserver(this.service, observer, busCode, "datares_check_observer");
            long currentTimeMillis = System.currentTimeMillis();
            if (CommonUtil.isValueOne(flags) && CommonUtil.getNetworkType(this.service.context) != 0 && CommonUtil.shouldRequestCheck(this.service.context, callerPackage, busCode, currentTimeMillis, "&bus_code&")) {
                this.service.dataresCache.putLong(callerPackage + "&bus_code&" + busCode, currentTimeMillis);
                this.service.appService.notifyDataResStart(busCode);
                return;
            }
            Message message = this.service.workHandler.obtainMessage(14201);
            message.obj = busCode;
            message.sendToTarget();
        }
    }

    /**
     * Logged as the datares download start. It registers a download observer for busCode, plus an
     * install observer when isBit27Set accepts flags, then calls notifyDataResState with flags
     * unchanged.
     */
    @Override
    public final void pauseAppUpdate(String callerPackage, String busCode, int flags) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request start datares download: " + busCode + ", flag=" + Integer.toHexString(flags));
        DeepSleepReporter.reportDownloadDataresUpdate(this.service.context, callerPackage, busCode, flags);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        if (this.service.appService != null) {
            IUpdateAppObserver observer = (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage);
            SauBinderUpdateService.addObserver(this.service, observer, busCode, "datares_download_observer");
            if (CommonUtil.isBit27Set(flags)) {
                SauBinderUpdateService.addObserver(this.service, observer, busCode, "datares_install_observer");
            }
            this.service.appService.notifyDataResState(busCode, flags);
        }
    }

    /**
     * Logged as the datares pause, forwarded as notifyDataResPause after registering for download
     * updates.
     */
    @Override
    public final void cancelDataresUpdate(String callerPackage, String busCode) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request pause datares download: " + busCode);
        DeepSleepReporter.reportPauseDataresDownload(this.service.context, callerPackage, busCode);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage), busCode, "datares_download_observer");
            this.service.appService.notifyDataResPause(busCode);
        }
    }

    /**
     * Logged as the datares resume, forwarded as notifyDataResFinish.
     */
    @Override
    public final void pauseDataresUpdate(String callerPackage, String busCode) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request resume datares download: " + busCode);
        DeepSleepReporter.reportResumeDataresDownload(this.service.context, callerPackage, busCode);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage), busCode, "datares_download_observer");
            this.service.appService.notifyDataResFinish(busCode);
        }
    }

    /**
     * Logged as the datares cancel, forwarded as notifyDataResFail.
     */
    @Override
    public final void resumeDataresUpdate(String callerPackage, String busCode) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request cancel datares download: " + busCode);
        DeepSleepReporter.reportCancelDataresDownload(this.service.context, callerPackage, busCode);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage), busCode, "datares_download_observer");
            this.service.appService.notifyDataResFail(busCode);
        }
    }

    /**
     * Logged as the datares install start; its observer is served by the 14203 handler, which
     * calls onDownloadStatus.
     */
    @Override
    public final void resumeAppUpdate(String callerPackage, String busCode, int flags) throws RemoteException {
        SauLogUtil.debugC("SauBinderUpdateService", callerPackage + " request start datares install: " + busCode + ",flag=" + Integer.toHexString(flags));
        DeepSleepReporter.reportInstallDataresUpdate(this.service.context, callerPackage, busCode);
        SauBinderUpdateService.checkCallingPackage(this.service, callerPackage);
        if (this.service.appService != null) {
            SauBinderUpdateService.addObserver(this.service, (IUpdateAppObserver) this.service.pendingRequests.get(callerPackage), busCode, "datares_install_observer");
            this.service.appService.notifyDataResProgress(busCode, flags);
        }
    }

    @Override
    public final void registerObserver(String callerPackage, IUpdateAppObserver observer) {
        SauLogUtil.debugC("SauBinderUpdateService", "register observer " + observer + " for " + callerPackage);
        checkCallerOwns(callerPackage);
        // A caller has one observer: registering again replaces the stored one for every later
        // request and for PermissionCheckTask.
        this.service.pendingRequests.put(callerPackage, observer);
    }

    // Registering comes before the permission handshake, so only the caller's ownership of the
    // package is checked here.
    private void checkCallerOwns(String packageName) {
        // getPackagesForUid can return null for a uid with no packages. That case throws, and so
        // does a package outside the caller's uid; any package sharing the caller's uid passes.
        String[] packages = this.service.getPackageManager().getPackagesForUid(Binder.getCallingUid());
        if (packages == null || !Arrays.asList(packages).contains(packageName)) {
            throw new SecurityException(packageName + " is not real callPackageName , has no permission to request service!");
        }
    }

    /**
     * Also forgets the caller's permission level. When no caller remains registered, every
     * observer list is cleared and the maps are rebuilt by initObserverMaps, so lists left under
     * other keys do not outlive their callers.
     */
    @Override
    public final void unregisterObserver(String callerPackage) {
        this.service.pendingRequests.remove(callerPackage);
        this.service.permissionLevels.remove(callerPackage);
        if (this.service.pendingRequests.isEmpty()) {
            this.service.observerMaps.clear();
            this.service.initObserverMaps();
        }
    }

    @Override
    public final void reportStatus(String callerPackage, String extra, int aarVersion) {
        // Binder.getCallingUid is read here on the binder thread, because on the workHandler
        // thread it would no longer name the caller. The task later looks up the observer in
        // pendingRequests when it runs.
        this.service.workHandler.post(new PermissionCheckTask(this, aarVersion, callerPackage, extra, Binder.getCallingUid()));
    }
}
