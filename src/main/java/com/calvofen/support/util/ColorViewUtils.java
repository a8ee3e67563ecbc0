package com.calvofen.support.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * View settings shared by the library's controls.
 */
public final class ColorViewUtils {
    /**
     * Lets or keeps the system's forced dark mode from recolouring the view. The setting exists
     * from API 29; earlier levels have no forced dark mode.
     */
    public static void setForceDarkAllowed(View view, boolean allowed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            view.setForceDarkAllowed(allowed);
        }
    }

    public static boolean isNightMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * A selected tab's text is medium; an unselected one goes back to the regular typeface.
     */
    public static void applyUnselectedStyle(TextView textView, boolean unselected) {
        if (textView == null) {
            return;
        }
        if (unselected) {
            textView.getPaint().setFakeBoldText(false);
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            TextScaleUtil.setMediumFont(textView);
        }
    }

    /**
     * Blur is off when the window manager reports cross-window blur disabled (from API 31, for
     * example in battery saver); earlier levels have no such switch.
     */
    public static boolean isBlurDisabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        return windowManager == null || !windowManager.isCrossWindowBlurEnabled();
    }
}
