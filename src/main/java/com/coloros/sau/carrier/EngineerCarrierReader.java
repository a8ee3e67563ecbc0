package com.coloros.sau.carrier;

import android.annotation.SuppressLint;
import android.engineer.IOplusEngineerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.coloros.sau.util.SauLogUtil;

/** engineer mode read carrier */
@SuppressLint("PrivateApi")
public final class EngineerCarrierReader {

    /**
     * MTK when ro.board.platform starts with "mt", ignoring case. A missing property falls back to
     * a default that selects the non-MTK path. Read at each call, as the platform the app starts on.
     */
    public static boolean isMtk() {
        return SystemProperties.get("ro.board.platform", "oplus").toLowerCase().startsWith("mt");
    }

    private static IOplusEngineerManager engineerManager;

    /**
     * The engineer service is looked up lazily and cached. If the lookup fails it stays null, and
     * the next call tries again.
     */
    private static void connectEngineer() {
        if (null == engineerManager) {
            try {
                engineerManager =
                        IOplusEngineerManager.Stub.asInterface(ServiceManager.getService("engineer"));
            } catch (Exception e) {
                SauLogUtil.warn(
                        "OplusEngineerManager",
                        "sOplusEngineerManager failed Exception" + e.getMessage());
            }
        }
    }

    /** get carrier version by engineer on partition */
    public static String getPartitionCarrierVersion() {
        // Returns null when the service is unavailable or the remote call fails.
        connectEngineer();
        if (engineerManager != null) {
            try {
                return engineerManager.getCarrierVersion();
            } catch (RemoteException e) {
                SauLogUtil.debugC("OplusEngineerManager", e.getMessage());
            }
        }
        return null;
    }

    /** get carrier version by engineer on Nvram */
    public static byte[] getNvramCarrierVersion() {
        // Returns null on the same failures as the partition read.
        connectEngineer();
        if (engineerManager != null) {
            try {
                return engineerManager.getCarrierVersionFromNvram();
            } catch (RemoteException e) {
                SauLogUtil.debugC("OplusEngineerManager", e.getMessage());
            }
        }
        return null;
    }
}
