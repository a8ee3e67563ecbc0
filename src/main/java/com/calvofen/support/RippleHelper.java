package com.calvofen.support;

import android.graphics.drawable.RippleDrawable;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Sets a ripple's radius below API 23, where RippleDrawable keeps the setter hidden as setMaxRadius.
 */
public final class RippleHelper {
    public static void setRadius(RippleDrawable drawable, int radius) {
        try {
            Method setMaxRadius = RippleDrawable.class.getDeclaredMethod("setMaxRadius", int.class);
            setMaxRadius.invoke(drawable, radius);
        } catch (Exception e) {
            Log.e("RippleHelper", "setRadius failed. error = " + e.getMessage());
        }
    }
}
