// Stand-in for the vendor "hephaestus" daemon's binder interface, which can't be had here.
package com.oppo.hephaestus;

import android.os.IInterface;
import android.os.RemoteException;

public interface IHephaestusService extends IInterface {
    String DESCRIPTOR = "com.oppo.hephaestus.IHephaestusService";

    int queryStatus(String command) throws RemoteException;
}
