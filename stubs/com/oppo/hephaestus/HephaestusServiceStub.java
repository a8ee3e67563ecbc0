// Stand-in for the vendor "hephaestus" daemon's binder stub, which can't be had here: it hands back
// the service that was registered in this process, or null when there is none.
package com.oppo.hephaestus;

import android.os.IBinder;
import android.os.IInterface;

public class HephaestusServiceStub {
    public static IHephaestusService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(IHephaestusService.DESCRIPTOR);
        return local instanceof IHephaestusService ? (IHephaestusService) local : null;
    }
}
