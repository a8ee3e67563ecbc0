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

    PermissionCheckTask(UpdateRequestBinder updateRequestBinder, int i, String str, String str2, int i2) {
        this.owner = updateRequestBinder;
        this.aarVersion = i;
        this.pkg = str;
        this.extra = str2;
        this.callingUid = i2;
    }

    @Override
    public final void run() {
        boolean z = this.aarVersion >= 4;
        if (!z) {
            SauLogUtil.debugC("SauBinderUpdateService", "the aar is less than 4 permission denied, aarversion=" + this.aarVersion);
        }
        long currentTimeMillis = System.currentTimeMillis();
        boolean z2 = z && SauBinderUpdateService.grantSafePermission(this.owner.service, this.pkg, this.callingUid);
        long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
        StringBuilder sb = new StringBuilder();
        sb.append("check permission cost time ");
        sb.append(currentTimeMillis2);
        SauLogUtil.infoC("SauBinderUpdateService", sb.toString());
        IUpdateAppObserver iUpdateAppObserver = (IUpdateAppObserver) this.owner.service.pendingRequests.get(this.pkg);
        if (iUpdateAppObserver != null) {
            try {
                // bit 0: permission granted, bit 1: persist.sys.assert.panic enabled
                int i = 1;
                if (!z2) {
                    SauLogUtil.debugC("SauBinderUpdateService", this.pkg + " permission denied!");
                    i = 0;
                }
                if (SystemProperties.getBoolean("persist.sys.assert.panic", false)) {
                    i |= 2;
                }
                iUpdateAppObserver.onError(this.pkg, z2 ? 1 : 0, String.valueOf(i));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
