// Stand-in for the vendor recovery installer, which can't be had here: it hands the package on to
// the framework's RecoverySystem.
package com.oplus.ota;

import android.content.Context;
import android.os.RecoverySystem;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OplusRecoverySystem {
    public static void oplusInstallPackageSpecial(Context context, File file) {
        try {
            RecoverySystem.installPackage(context, file);
        } catch (IOException e) {
            Log.w("OplusRecoverySystem", "install " + file + " failed: " + e);
        }
    }

    public static void installOplusSauPackageSpecial(Context context, List files) {
        for (Object file : files) {
            oplusInstallPackageSpecial(context, file instanceof File ? (File) file : new File(String.valueOf(file)));
        }
    }
}
