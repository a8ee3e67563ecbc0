/*
 * Static helpers for screen geometry. Orientation is judged from the display's real pixel size
 * rather than the configuration, with multi-window activities always counted as portrait, and the
 * navigation bar width is read from the platform dimension only in landscape. The remaining
 * methods return the activity behind a context, the decor view width and the display metrics
 * width.
 */
package com.calvofen.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public final class ScreenUtil {
    public static boolean isPortrait(Context context) {
        return isPortraitOrientation(getOrientation(context));
    }

    public static int getOrientation(Context context) {
        Point displaySize = getRealScreenSize(context);
        boolean inMultiWindowMode = isInMultiWindow(context);
        // A multi-window activity counts as portrait whatever the display's shape; otherwise a
        // square display (x equal to y) is portrait too.
        boolean inPortrait = displaySize.x <= displaySize.y || inMultiWindowMode;
        return inPortrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getRealSize includes system decorations, unlike the display metrics width that
        // getScreenWidth returns.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static boolean isInMultiWindow(Context context) {
        // Below API 24, or for a context that is not itself an Activity, this is false; wrappers
        // around an activity are not unwrapped here.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !(context instanceof Activity)) ? false : ((Activity) context).isInMultiWindowMode();
    }

    public static boolean isPortraitOrientation(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The activity behind the context, unwrapping context wrappers; null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The width the activity's window is laid out at; 0 before its first layout.
     */
    public static int getWindowWidth(Activity activity) {
        return activity.getWindow().getDecorView().getWidth();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The navigation bar takes width only in landscape, where it stands at the side.
     */
    public static int getNavigationBarWidth(Context context) {
        if (isPortrait(context)) {
            return 0;
        }
        // Looked up by name in the android package; getIdentifier returns 0 when the dimen does
        // not exist, which yields a width of 0.
        int resId = context.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
