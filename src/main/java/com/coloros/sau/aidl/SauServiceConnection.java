/*
 * Links SauBinderUpdateService to SAUAppService. On connect it stores the SAUAppService instance
 * and installs the work handler in it; on disconnect it clears both.
 */
package com.coloros.sau.aidl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.coloros.sau.service.ServiceBinder;

final class SauServiceConnection implements ServiceConnection {

    final SauBinderUpdateService service;

    SauServiceConnection(SauBinderUpdateService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // 一定是SAUAppService的binder，强制转型
        service.appService = ((ServiceBinder) binder).getService();
        // From here on, SAUAppService posts its responses to the work handler, which runs on the
        // binder service's HandlerThread.
        service.appService.setBinderHandler(service.workHandler);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The handler is cleared before the reference is dropped, so SAUAppService stops posting
        // to this service.
        service.appService.setBinderHandler((Handler) null);
        service.appService = null;
    }
}
