/*
 * Runs on the main looper and shows the owning handler's service reboot dialog; SetupZipHandler
 * posts it when the install type isn't 1.
 */
package com.coloros.sau.zip;

import com.coloros.sau.util.SauLogUtil;

final class RebootDialogTask implements Runnable {
    final SetupZipHandler owner;

    RebootDialogTask(SetupZipHandler setupZipHandler) {
        this.owner = setupZipHandler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SauLogUtil.debugTypeZ("SetupZipService", "zip show reboot dialog!");
        this.owner.service.rebootDialog.show();
    }
}
