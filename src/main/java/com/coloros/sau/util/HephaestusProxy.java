/*
 * Wraps the binder service registered as "hephaestus", looked up once at construction, and
 * forwards status queries to it, answering -1 when the service is absent or the remote call
 * throws.
 */
package com.coloros.sau.util;

import android.os.RemoteException;
import android.os.ServiceManager;

import com.oppo.hephaestus.HephaestusServiceStub;
import com.oppo.hephaestus.IHephaestusService;

public final class HephaestusProxy {
    private IHephaestusService service;

    public HephaestusProxy() {
        service = HephaestusServiceStub.asInterface(ServiceManager.getService("hephaestus"));
    }

    public final int queryStatus(String script) {
        try {
            if (service != null) {
                return service.queryStatus(script);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
