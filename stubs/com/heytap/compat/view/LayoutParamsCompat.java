// Stand-in for the vendor window compat (home and menu key handling of system dialogs), which can't
// be had here: the framework has no such window state, so the call changes nothing.
package com.heytap.compat.view;

import android.view.WindowManager;

public class LayoutParamsCompat {
    public static final int IGNORE_HOME_MENU_KEY = 1;

    public static void setHomeAndMenuKeyState(WindowManager.LayoutParams params, int state) {
    }
}
