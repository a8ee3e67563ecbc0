// Stand-in for the vendor OS's build information (com.calvofen.os.ColorBuild), which only the
// vendor's system image has. It answers the OS version from a system property, 0 when unset.
package com.calvofen.os;

import android.os.SystemProperties;

public final class ColorBuild {
    /** The property a device image sets to its OS major version. */
    static final String VERSION_PROPERTY = "ro.build.version.calvofen";

    public static int getColorOSVERSION() {
        return SystemProperties.getInt(VERSION_PROPERTY, 0);
    }
}
