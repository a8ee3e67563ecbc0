// Stand-in for the vendor build info, which can't be had here: the OS version comes from the system
// property ro.build.version.oplusrom (0 when unset).
package com.oplus.os;

import android.os.SystemProperties;

public class OplusBuild {
    public static int getOplusOSVERSION() {
        return SystemProperties.getInt("ro.build.version.oplusrom", 0);
    }
}
