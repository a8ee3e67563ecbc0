/*
 * Android Service that hands clients an update request binder and relays their work to
 * SAUAppService. onCreate starts a background HandlerThread, builds the six observer maps, binds
 * SAUAppService and opens two SharedPrefManager caches. Once the binding completes,
 * SauServiceConnection gives SAUAppService the work handler, so responses reach ResponseHandler on
 * that thread. Static helpers take the service instance and manage per-package observer lists
 * keyed by type. They also check that a caller owns the package it names and has a recorded
 * permission level.
 */
package com.coloros.sau.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;

import com.coloros.sau.service.SAUAppService;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SauBinderUpdateService extends Service {
    private UpdateRequestBinder binder;
    SharedPrefManager appCache;
    SharedPrefManager dataresCache;
    Context context;
    SAUAppService appService;
    Map pendingRequests = new ConcurrentHashMap();
    /**
     * Maps each observer type key, such as app_check_observer, to a map from package name to that
     * package's list of observers.
     */
    HashMap observerMaps = new HashMap();
    private Map callbackMap = new ArrayMap();
    Handler workHandler;
    Map dataresUpdateInfos = new ArrayMap();
    /**
     * grantSafePermission writes 6 here. checkCallingPackage rejects a package with no entry or
     * with a level below -1.
     */
    ConcurrentHashMap permissionLevels = new ConcurrentHashMap();    // <pkgName, level>
    private ServiceConnection serviceConnection = new SauServiceConnection(this);

    public void onCreate() {
        super.onCreate();
        this.context = this.getApplicationContext();
        // The work handler gets its own looper thread, so responses posted to it are handled off
        // the main thread.
        HandlerThread thread = new HandlerThread("sau binder handler");
        thread.start();
        this.workHandler = new ResponseHandler(this, thread.getLooper());
        // The maps must exist before any lookup by type, because getObserverList dereferences the
        // per-type map without a null check.
        initObserverMaps();
        Intent intent = new Intent("com.coloros.sau.BINDER_UPDATE");
        intent.setClass(this, SAUAppService.class);
        // BIND_AUTO_CREATE starts SAUAppService if it is not running. appService stays null until
        // SauServiceConnection.onServiceConnected runs.
        this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.appCache = new SharedPrefManager(this.context, 0);
        this.dataresCache = new SharedPrefManager(this.context, SharedPrefManager.BINDER_LAST_REQUEST_CHECK_TIME);
        SauLogUtil.debugC("SauBinderUpdateService", "update service tid:" + Thread.currentThread().getId());
    }

    /**
     * Creates one UpdateRequestBinder lazily and returns that same instance to every client that
     * binds.
     */
    public IBinder onBind(Intent intent) {
        if (this.binder == null) {
            this.binder = new UpdateRequestBinder(this);
        }
        SauLogUtil.debugC("SauBinderUpdateService", "bind in sau");
        return this.binder;
    }

    public void onDestroy() {
        super.onDestroy();
        // Queued messages are dropped before the handler is detached from SAUAppService and the
        // looper is quit, so pending responses are not processed after destruction.
        this.workHandler.removeCallbacksAndMessages((Object) null);
        if (this.appService != null) {
            // appService is still null here if the connection never completed.
            this.appService.setBinderHandler((Handler) null);
        }
        this.unbindService(this.serviceConnection);
        this.workHandler.getLooper().quit();
    }


    /**
     * Puts a fresh empty ArrayMap under each of the six type keys, replacing any registrations
     * already stored.
     */
    public final void initObserverMaps() {
        if (observerMaps == null) {
            observerMaps = new HashMap();
        }
        observerMaps.put("app_check_observer", new ArrayMap());
        observerMaps.put("app_download_observer", new ArrayMap());
        observerMaps.put("app_install_observer", new ArrayMap());
        observerMaps.put("datares_check_observer", new ArrayMap());
        observerMaps.put("datares_download_observer", new ArrayMap());
        observerMaps.put("datares_install_observer", new ArrayMap());
    }

    /**
     * Returns null when the package has no observers of that type. Throws NullPointerException
     * when type is not one of the six keys.
     */
    static List getObserverList(SauBinderUpdateService service, String packageName, String type) {
        return (List) ((Map) service.observerMaps.get(type)).get(packageName);
    }

    /**
     * An unknown type fails the same way as in getObserverList, with a NullPointerException.
     */
    static void removeObserverList(SauBinderUpdateService service, String packageName, String type) {
        ((Map) service.observerMaps.get(type)).remove(packageName);
    }

    // Verifies that the caller owns the package and has a sufficient permission level
    static void checkCallingPackage(SauBinderUpdateService service, String packageName) throws RemoteException {
        // For example, if the calling uid owns packages [a, b] and packageName is b, then
        // callingPackage becomes b. If packageName is c, the call is rejected as not the real
        // caller.
        int callingUid = Binder.getCallingUid();
        String[] packagesForUid = service.getPackageManager().getPackagesForUid(callingUid);
        String callingPackage = null;
        if (packagesForUid != null) {
            for (String pkg : packagesForUid) {
                if (packageName.equals(pkg)) {
                    callingPackage = packageName;
                }
            }
        }
        if (callingPackage == null) {
            String msg = packageName + " is not real callPackageName , has no permission to request service!";
            SauLogUtil.error("SauBinderUpdateService", msg);
            throw new RemoteException(msg);
        }
        // The package needs an entry recorded earlier, such as the 6 from grantSafePermission. Any
        // value of -1 or higher passes.
        Integer level = (Integer) service.permissionLevels.get(callingPackage);
        if (level == null || level.intValue() < -1) {
            String msg = "uid:" + callingUid + ", pkg:" + packageName + " has no permission to request service!--level=" + level
                    + ", requireLevel=-1";
            SauLogUtil.error("SauBinderUpdateService", msg);
            throw new RemoteException(msg);
        }
    }

    /**
     * Logs and ignores a null observer or an unknown type. Otherwise the observer is appended to
     * the package's list, which is created on first registration. An observer equal to one already
     * listed is not added again.
     */
    static void addObserver(SauBinderUpdateService service, IUpdateAppObserver observer, String packageName, String type) {
        if (observer == null) {
            SauLogUtil.error("SauBinderUpdateService", "observer is null");
            return;
        }
        Map observers = (Map) service.observerMaps.get(type);
        if (observers == null) {
            SauLogUtil.error("SauBinderUpdateService", "unknown type " + type);
            return;
        }
        List list = (List) observers.get(packageName);
        if (list != null) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            List newList = new ArrayList();
            newList.add(observer);
            observers.put(packageName, newList);
        }
    }

    // Grants the highest level to a package of the given uid that holds the safe SAU permission
    static boolean grantSafePermission(SauBinderUpdateService service, String packageName, int uid) {
        // Returns true only when packageName belongs to uid and holds the checked permission. A
        // null name, a uid with no packages or a missing grant leaves permissionLevels unchanged
        // and returns false.
        if (packageName != null) {
            String[] packagesForUid = service.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid != null) {
                for (String pkg : packagesForUid) {
                    if (packageName.equals(pkg)
                            && service.getPackageManager().checkPermission("com.oppo.permission.safe.SAU", packageName)
                            == PackageManager.PERMISSION_GRANTED) {
                        service.permissionLevels.put(packageName, 6);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY, the system does not recreate the service after killing it while
        // it is only started.
        return Service.START_NOT_STICKY;
    }

}
