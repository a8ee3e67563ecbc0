/*
 * Thin wrapper over android.util.Log that writes nothing unless the persist.sys.assert.panic
 * property was true when the class loaded, or forceDebug is true. Messages carry a one-letter
 * category and the caller's tag before the text, all under one log tag. The debugSwitch methods
 * also need oppo.sau.debug, which counts as true when it is unset, while the optIn methods need it
 * set to true.
 */
package com.coloros.sau.util;

import android.os.SystemProperties;
import android.util.Log;

public final class SauLogUtil {
    private static final String APP_NAME = "SAUApplication";
    private static final String CATEGORY_C = "C";
    private static final String CATEGORY_A = "A";
    private static final String CATEGORY_Z = "Z";
    private static final String CATEGORY_D = "D";
    private static final String CATEGORY_B = "B";
    private static final String TAG = "SAUApplication";
    private static final String DELIMITER = ": ";

    /**
     * Read once at class initialisation, so changing the property later has no effect in a running
     * process.
     */
    private static boolean assertPanic = SystemProperties.getBoolean("persist.sys.assert.panic",
            false);
    /**
     * Starts false; while it stays false, assertPanic alone decides whether anything is logged.
     */
    private static boolean forceDebug = false;

    /**
     * The output format is "<category>: <tag>: <msg>"; for example, infoC("X", "hi") logs "C: X:
     * hi" at info level under SAUApplication.
     */
    private static void  logInfo(String category, String tag, String msg) {
        if (!assertPanic && !forceDebug) {
            return;
        }
        Log.i(APP_NAME, category + DELIMITER + tag + DELIMITER + msg);
    }

    private static void logDebug(String category, String tag, String msg) {
        if (!assertPanic && !forceDebug) {
            return;
        }
        Log.d(TAG, category + DELIMITER + tag + DELIMITER + msg);
    }

    public static void debugC(String tag, String msg) {
        logDebug(CATEGORY_C, tag, msg);
    }

    public static void infoC(String tag, String msg) {
        logInfo(CATEGORY_C, tag, msg);
    }

    /**
     * No category and a bare colon here: logError("X", "bad", e) logs "X:bad" together with the
     * throwable's stack trace.
     */
    public static void logError(String tag, String msg, Throwable tr) {
        if (!assertPanic && !forceDebug) {
            return;
        }
        Log.e(TAG, tag + ":" + msg, tr);
    }

    public static void infoTypeA(String tag, String msg) {
        logInfo(CATEGORY_A, tag, msg);
    }

    public static void infoTypeZ(String tag, String msg) {
        logInfo(CATEGORY_Z, tag, msg);
    }

    public static void infoTypeD(String tag, String msg) {
        logInfo(CATEGORY_D, tag, msg);
    }

    public static void debugTypeA(String tag, String msg) {
        logDebug(CATEGORY_A, tag, msg);
    }

    public static void debugTypeZ(String tag, String msg) {
        logDebug(CATEGORY_Z, tag, msg);
    }

    public static void debugTypeD(String tag, String msg) {
        logDebug(CATEGORY_D, tag, msg);
    }

    public static void debugTypeB(String tag, String msg) {
        logDebug(CATEGORY_B, tag, msg);
    }

    private static void logInfoIfDebugSwitch(String category, String tag, String msg) {
        // An unset property counts as true, so only an explicit false for oppo.sau.debug silences
        // these; the assert-panic gate still applies.
        if (!SystemProperties.getBoolean("oppo.sau.debug", true)) {
            return;
        }
        if (!assertPanic && !forceDebug) {
            return;
        }
        Log.i(TAG, category + DELIMITER + tag + DELIMITER + msg);
    }

    public static void debugSwitchC(String tag, String msg) {
        logInfoIfDebugSwitch(CATEGORY_C, tag, msg);
    }

    public static void debugSwitchA(String tag, String msg) {
        logInfoIfDebugSwitch(CATEGORY_A, tag, msg);
    }

    public static void debugSwitchZ(String tag, String msg) {
        logInfoIfDebugSwitch(CATEGORY_Z, tag, msg);
    }

    public static void debugSwitchD(String tag, String msg) {
        logInfoIfDebugSwitch(CATEGORY_D, tag, msg);
    }

    // sau.debug by config prop get value, by default value it is "false"
    private static void logInfoIfOptInSwitch(String category, String tag, String msg) {
        // Unlike the debugSwitch gate, an unset property keeps these silent. The format also drops
        // the space after the category, for example "C:X: hi".
        if (!SystemProperties.getBoolean("oppo.sau.debug", false)) {
            return;
        }
        if (!assertPanic && !forceDebug) {
            return;
        }
        Log.i(TAG, category + ":" + tag + DELIMITER + msg);
    }

    public static void optInC(String tag, String msg) {
        logInfoIfOptInSwitch(CATEGORY_C, tag, msg);
    }

    public static void optInZ(String tag, String msg) {
        logInfoIfOptInSwitch(CATEGORY_Z, tag, msg);
    }

    public static void optInD(String tag, String msg) {
        logInfoIfOptInSwitch(CATEGORY_D, tag, msg);
    }

    /**
     * verbose, warn and error always use category C, whatever the caller.
     */
    public static void verbose(String tag, String msg) {
        if (!assertPanic && !forceDebug) {
            return;
        }
        Log.v(TAG, CATEGORY_C + DELIMITER + tag + DELIMITER + msg);
    }

    public static void warn(String tag, String msg) {
        if (!assertPanic && !forceDebug) {
            return;
        }
        Log.w(TAG, CATEGORY_C + DELIMITER + tag + DELIMITER + msg);
    }

    public static void error(String tag, String msg) {
        if (!assertPanic && !forceDebug) {
            return;
        }
        Log.e(TAG, CATEGORY_C + DELIMITER + tag + DELIMITER + msg);
    }
}
