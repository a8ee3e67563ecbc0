// Stand-in for the vendor OS's haptic feedback call (com.oppo.util.ColorOSHapticFeedbackUtils),
// which only the vendor's framework has. Vendor feedback types play the platform's clock tick,
// the closest standard feedback to a step over an index.
package com.oppo.util;

import android.view.HapticFeedbackConstants;
import android.view.View;

public final class ColorOSHapticFeedbackUtils {
    public static boolean performHapticFeedback(View view, int type, int flags) {
        return view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK, flags);
    }
}
