// Stand-in for the vendor engineer service's binder interface, which can't be had here: the stub
// hands back the service registered in this process, or null when there is none.
package android.engineer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOplusEngineerManager extends IInterface {
    String DESCRIPTOR = "android.engineer.IOplusEngineerManager";

    String getCarrierVersion() throws RemoteException;

    byte[] getCarrierVersionFromNvram() throws RemoteException;

    abstract class Stub {
        public static IOplusEngineerManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOplusEngineerManager ? (IOplusEngineerManager) local : null;
        }
    }
}
