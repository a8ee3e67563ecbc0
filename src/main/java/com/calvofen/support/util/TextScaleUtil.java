/*
 * Adjusts text sizes against the system font scale: scaleFontSize divides out the current scale
 * and reapplies a factor capped by a level, and the medium-font helpers choose fake bold or a
 * medium typeface from the version ColorOsVersionUtil reports.
 */
package com.calvofen.support.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public final class TextScaleUtil {
    public static final float[] FONT_SCALES = {0.9f, 1.0f, 1.1f, 1.25f, 1.45f, 1.65f};

    /**
     * Levels under 2 leave the size as it is; levels above 6 are treated as 6.
     */
    public static float scaleFontSize(float originalSize, float scale, int textOsLevel) {
        if (textOsLevel < 2) {
            return originalSize;
        }
        if (textOsLevel > FONT_SCALES.length) {
            textOsLevel = FONT_SCALES.length;
        }
        // Removes the user's scale first: 25 px at scale 1.25 becomes 20 px before the capped
        // factor is applied.
        float scaledSize = originalSize / scale;
        boolean isFontSizeScaleOfEqual;
        switch (textOsLevel) {
            case 2:
                isFontSizeScaleOfEqual = scale < 1.1f;
                // Level 2 caps at 1.1: the 20 px above becomes 22 px.
                return isFontSizeScaleOfEqual ? scaledSize * 1.0f : scaledSize * 1.1f;
            case 3:
                if (scale < 1.1f) {
                    return scaledSize * 1.0f;
                }
                if (scale < 1.45f) {
                    return scaledSize * 1.1f;
                }
                // Level 3 steps to 1.0, 1.1 or 1.25 at the scale thresholds 1.1 and 1.45.
                return scaledSize * 1.25f;
            default:
                // Levels 4 to 6 keep the user's scale up to FONT_SCALES[level - 1] and cap it
                // there: level 4 caps at 1.25, so scale 1.45 yields scaledSize * 1.25.
                isFontSizeScaleOfEqual = scale > FONT_SCALES[textOsLevel - 1];
                return isFontSizeScaleOfEqual ? scaledSize * FONT_SCALES[textOsLevel - 1] : scaledSize * scale;
        }
    }

    public static void setMediumFont(TextView textView) {
        if (textView != null) {
            // Below version 12, including the 0 returned when the version can't be read, the paint
            // is fake-bolded instead of given a new typeface.
            if (ColorOsVersionUtil.getColorOsVersion() < 12) {
                textView.getPaint().setFakeBoldText(true);
                return;
            }
            Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            textView.setTypeface(typeface);
        }
    }

    public static void setMediumFont(Paint paint) {
        if (paint != null) {
            if (ColorOsVersionUtil.getColorOsVersion() < 12) {
                paint.setFakeBoldText(true);
                return;
            }
            Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            paint.setTypeface(typeface);
        }
    }

    public static void scaleTextSize(TextView textView) {
        // Set in pixels so the system does not apply fontScale again on top of the capped level-2
        // size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFontSize(textView.getTextSize(), textView.getResources().getConfiguration().fontScale, 2));
    }
}
