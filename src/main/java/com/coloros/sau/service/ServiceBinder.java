/*
 * Local Binder returned to same-process clients so they can reach the SAUAppService instance
 * directly.
 */
package com.coloros.sau.service;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    final SAUAppService service;

    public ServiceBinder(SAUAppService service) {
        this.service = service;
    }

    public final SAUAppService getService() {
        return service;
    }
}
