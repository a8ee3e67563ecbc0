/*
 * Runs on the service's work handler to decide whether a caller that reported its aarVersion gets
 * the safe permission, then reports the outcome to that caller's registered observer. The check is
 * timed and logged, and the answer goes out through onError with a bit-packed result string.
 */
package com.coloros.sau.aidl;

import android.os.RemoteException;
import android.os.SystemProperties;

import com.coloros.sau.util.SauLogUtil;

final class PermissionCheckTask implements Runnable {
    final int aarVersion;
    final int callingUid;
    final String extra;
    final UpdateRequestBinder owner;
    final String pkg;

    PermissionCheckTask(UpdateRequestBinder owner, int aarVersion, String pkg, String extra, int callingUid) {
        this.owner = owner;
        this.aarVersion = aarVersion;
        this.pkg = pkg;
        this.extra = extra;
        this.callingUid = callingUid;
    }

    @Override
    public final void run() {
        // Versions below 4 are denied outright, and the && below then never calls
        // grantSafePermission.
        boolean aarSupported = this.aarVersion >= 4;
        if (!aarSupported) {
            SauLogUtil.debugC("SauBinderUpdateService", "the aar is less than 4 permission denied, aarversion=" + this.aarVersion);
        }
        long currentTimeMillis = System.currentTimeMillis();
        boolean granted = aarSupported && SauBinderUpdateService.grantSafePermission(this.owner.service, this.pkg, this.callingUid);
        long costTime = System.currentTimeMillis() - currentTimeMillis;
        StringBuilder sb = new StringBuilder();
        sb.append("check permission cost time ");
        sb.append(costTime);
        SauLogUtil.infoC("SauBinderUpdateService", sb.toString());
        // If no observer is registered for pkg, the outcome is only logged.
        IUpdateAppObserver observer = (IUpdateAppObserver) this.owner.service.pendingRequests.get(this.pkg);
        if (observer != null) {
            try {
                // bit 0: permission granted, bit 1: persist.sys.assert.panic enabled
                int result = 1;
                if (!granted) {
                    SauLogUtil.debugC("SauBinderUpdateService", this.pkg + " permission denied!");
                    result = 0;
                }
                if (SystemProperties.getBoolean("persist.sys.assert.panic", false)) {
                    result |= 2;
                }
                // Example: granted with the property true gives code 1 and text "3"; denied with
                // it false gives 0 and "0".
                observer.onError(this.pkg, granted ? 1 : 0, String.valueOf(result));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
