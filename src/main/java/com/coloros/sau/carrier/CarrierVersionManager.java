/*
 * Reads a carrier version from two sources, an nv store and a partition, and caches each one in
 * shared preferences as an 8-character string of 0s and 1s, for later lookup through the static
 * getters. When EngineerCarrierReader.isMtk() is true, the constructor reads and saves at once.
 * Otherwise it creates a RIL hook through QcRilHookHelper and waits. When the hook reports ready,
 * HookListenerAdapter sets ready, calls saveCarrierVersions and then dispose. Reads through the
 * hook return null while ready is false, so saving has to follow the ready callback.
 */
package com.coloros.sau.carrier;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class CarrierVersionManager {
    /**
     * Built with the same NV_VALUE argument that the static getters below use, so the getters read
     * back what saveCarrierVersions writes here.
     */
    private SharedPrefManager storage = null;
    /**
     * Field initializers run before the constructor body, so this adapter already exists when the
     * constructor hands it to createQcRilHook.
     */
    private HookListener listener = new HookListenerAdapter(this);

    /**
     * Set only by HookListenerAdapter.onHookReady. While it is false, getCarrierVersionFromRil
     * reads nothing.
     */
    boolean ready;
    /**
     * The reflectively created hook. It is null when isMtk() is true, when creation fails, and
     * after a disconnect callback.
     */
    Object qcRilHook;

    public CarrierVersionManager(Context context) {
        storage = new SharedPrefManager(context, SharedPrefManager.NV_VALUE);
        if (!EngineerCarrierReader.isMtk()) {
            SauLogUtil.debugC("ExternFunction", "is not mtk platform");
            qcRilHook = QcRilHookHelper.createQcRilHook(context, listener);
        } else {
            SauLogUtil.debugC("ExternFunction", "is mtk platform");
            saveCarrierVersions();
        }
    }

    public final void dispose() {
        Object hook = qcRilHook;
        if (hook != null) {
            SauLogUtil.infoC("QcRilHookHelper", "dispose");
            try {
                // The hook class is reached only by reflection. Any failure, including a missing
                // class, is logged and swallowed.
                Class.forName("com.qualcomm.qcrilhook.QcRilHook").getMethod("dispose").invoke(hook);
            } catch (Exception e) {
                SauLogUtil.infoC("QcRilHookHelper", "dispose exception caught, " + e);
            }
        }
    }

    private String getCarrierVersionFromRil() {
        try {
            if (ready) {
                byte[] data = QcRilHookHelper.readNvData(qcRilHook);
                if (data != null) {
                    SauLogUtil.infoC("ExternFunction", "version = " + Arrays.toString(data));
                    // The raw bytes are decoded as UTF-8. saveCarrierVersions later keeps only the
                    // first 8 characters.
                    return new String(data, StandardCharsets.UTF_8);
                }
            } else {
                SauLogUtil.infoC("ExternFunction", "getCarrierVersionFromRil not ready");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param type 0 for NV_CARRIER_CTRL, 1 for PART_CARRIER_CTRL, 2 for ALL_CARRIER_CTRL
     * @return carrier version or null, ALL_CARRIER_CTRL prefer nv if valid, else partition
     */
    private String getCarrierVersion(int type) {
        SauLogUtil.debugC("ExternFunction", "getCarrierVersion");
        String carrierVersion = null;
        switch (type) {
            case 2:
                SauLogUtil.debugC("ExternFunction", "getCarrierVersion in ALL_CARRIER_CTRL");
                if (EngineerCarrierReader.isMtk()) {
                    byte[] data = EngineerCarrierReader.getNvramCarrierVersion();
                    if (data != null) {
                        carrierVersion = new String(data, StandardCharsets.UTF_8);
                    }
                } else {
                    carrierVersion = getCarrierVersionFromRil();
                }

                // Example: an nv read that gives null or "2A01" falls back to the partition value.
                // A value that starts with 0 or 1 is kept, even if its other characters are not 0
                // or 1.
                if (carrierVersion == null
                        || !(carrierVersion.startsWith("0") || carrierVersion.startsWith("1"))) {
                    SauLogUtil.debugC(
                            "ExternFunction", "CarrierVersion from nv is invalid, read from Partition");
                    carrierVersion = EngineerCarrierReader.getPartitionCarrierVersion();
                }
                break;
            case 0:
                SauLogUtil.debugC("ExternFunction", "getCarrierVersion in NV_CARRIER_CTRL");
                if (EngineerCarrierReader.isMtk()) {
                    byte[] data = EngineerCarrierReader.getNvramCarrierVersion();
                    if (data != null) {
                        carrierVersion = new String(data, StandardCharsets.UTF_8);
                    }
                } else {
                    carrierVersion = getCarrierVersionFromRil();
                }
                break;
            case 1:
                SauLogUtil.debugC("ExternFunction", "getCarrierVersion in PART_CARRIER_CTRL");
                carrierVersion = EngineerCarrierReader.getPartitionCarrierVersion();
                break;
        }
        // A type other than 0, 1 or 2 matches no case, so the method returns null.
        return carrierVersion;
    }

    /**
     * save nv/partition carrier versions to SharedPref
     */
    final void saveCarrierVersions() {
        String nvCarrierVersion = getCarrierVersion(0);
        String partCarrierVersion = getCarrierVersion(1);

        // Example: "1100101001" is cut to "11001010", which matches and is stored. "1101" stays
        // four characters long, fails the [0-1]{8} match, and nothing is written.
        if (!TextUtils.isEmpty(nvCarrierVersion)) {
            nvCarrierVersion = nvCarrierVersion.substring(
                    0, Math.min(nvCarrierVersion.length(), 8));
            if (Pattern.matches("[0-1]{8}", nvCarrierVersion)) {
                storage.putString("nv_carrier", nvCarrierVersion);
            }
        }
        if (!TextUtils.isEmpty(partCarrierVersion)) {
            partCarrierVersion = partCarrierVersion.substring(
                    0, Math.min(partCarrierVersion.length(), 8));
            if (Pattern.matches("[0-1]{8}", partCarrierVersion)) {
                storage.putString("part_carrier", partCarrierVersion);
            }
        }
    }

    /**
     * nv carrier version
     *
     * @return Nv carrier version
     */
    public static String getNvCarrierVersion(Context context) {
        SharedPrefManager spm = new SharedPrefManager(context, SharedPrefManager.NV_VALUE);
        // Returns the value that saveCarrierVersions last stored under nv_carrier. If nothing was
        // ever stored, the result is whatever SharedPrefManager.getString gives for a missing key.
        return spm.getString("nv_carrier");
    }

    /**
     * partition carrier version
     *
     * @return partition carrier version
     */
    public static String getPartCarrierVersion(Context context) {
        SharedPrefManager spm = new SharedPrefManager(context, SharedPrefManager.NV_VALUE);
        return spm.getString("part_carrier");
    }

}
