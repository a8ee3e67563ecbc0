/*
 * Reads an OS version number by calling the static getColorOSVERSION method of
 * com.calvofen.os.ColorBuild through reflection, returning 0 when the class or method is absent or
 * the call fails, so callers can compare the result as a plain number.
 */
package com.calvofen.support.util;

import android.util.Log;

import java.lang.reflect.Method;

public final class ColorOsVersionUtil {
    public static int getColorOsVersion() {
        int colorOsVersion = 0;
        try {
            Class buildClass = Class.forName("com.calvofen.os.ColorBuild");
            if (buildClass == null) {
                return 0;
            }
            Method getColorOSVERSION = buildClass.getDeclaredMethod("getColorOSVERSION", new Class[0]);
            // invoke ignores its first argument for a static method; a null result throws on
            // unboxing and also ends in the catch, giving 0.
            colorOsVersion = (Integer) getColorOSVERSION.invoke(buildClass, new Object[0]);
            return colorOsVersion;
        } catch (Exception e) {
            Log.e("ColorOSVersionUtil", "getColorOSVersionCode failed. error = " + e.getMessage());
            return 0;
        }
    }
}
