// Stand-in for the vendor window compat (obfuscated names), which can't be had here: the framework
// has no such window state, so a(params, state) changes nothing.
package com.heytap.a.d;

import android.view.WindowManager;

public class b {
    public static final int b_3 = 1;

    public static void a(WindowManager.LayoutParams params, int state) {
    }
}
