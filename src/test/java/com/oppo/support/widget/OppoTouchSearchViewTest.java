/*
 * Drives an OppoTouchSearchView index bar with synthetic touches and checks its letter preview
 * popup: which letter it shows, where the bubble sits relative to the finger, that the rest of the
 * window is transparent, and that the popup closes after the finger lifts. Native graphics mode
 * makes Robolectric draw real pixels, which the bubble checks read back.
 */
package com.oppo.support.widget;

import static color.support.v7.LibraryLayout.draw;
import static color.support.v7.LibraryLayout.inflate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OppoTouchSearchViewTest {
    /**
     * The preview window reaches a bubble's height above the index bar: the bubble is centred on
     * the touched slot (10 px), the window around it is clear, and the white letter is centred in it.
     */
    private static void assertBubbleBeside(int fingerY, View preview, TextView bubble) {
        // Runs pending main-looper work so the popup's layout and position are current before they
        // are read.
        ShadowLooper.idleMainLooper();
        int centre = bubble.getTop() + bubble.getHeight() / 2;
        // Bubble coordinates are inside the preview window, which starts one bubble height above
        // the bar, so the centre minus that height should land on the finger: for Z the slot spans
        // 260 to 270, its centre 265 is 3 px from 262.
        assertTrue(Math.abs(centre - bubble.getHeight() - fingerY) < 10);
        Bitmap shown = draw(preview);
        // Samples the preview's middle column at the edge away from the bubble: the bottom row
        // when the bubble sits in the upper half, otherwise the top row.
        assertEquals(0, Color.alpha(shown.getPixel(preview.getWidth() / 2, centre < preview.getHeight() / 2 ? preview.getHeight() - 1 : 0)));
        long sumX = 0;
        long sumY = 0;
        int ink = 0;
        for (int x = bubble.getLeft(); x < bubble.getRight(); x++) {
            for (int y = bubble.getTop(); y < bubble.getBottom(); y++) {
                // Red above 0xE0 marks the white letter's pixels; their mean position must fall
                // within 3 px of the bubble's centre.
                if (Color.red(shown.getPixel(x, y)) > 0xE0) {
                    sumX += x;
                    sumY += y;
                    ink++;
                }
            }
        }
        assertTrue(ink > 0);
        assertTrue(Math.abs(sumX / ink - (bubble.getLeft() + bubble.getWidth() / 2)) <= 3);
        assertTrue(Math.abs(sumY / ink - centre) <= 3);
    }

    @Test
    public void touchShowsTheLetterUnderTheFinger() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OppoTouchSearchView index = inflate(new ContextThemeWrapper(activity, R.style.Theme_ColorSupport),
                OppoTouchSearchView.class.getName());
        // 27 slots ("#", then A to Z) over 270 px: 10 px each.
        activity.setContentView(index, new ViewGroup.LayoutParams(60, 270));
        ShadowLooper.idleMainLooper();

        // y 35 falls in slot 3 (35 / 10), and slot 0 is #, so the letter shown is C.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 35, 0));
        View preview = index.popupWindow.getContentView();
        TextView letter = preview.findViewById(R.id.touchSearchPopupText);
        assertTrue(index.popupWindow.isShowing());
        assertEquals("C", letter.getText().toString());
        assertBubbleBeside(35, preview, letter);
        index.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 262, 0));
        assertEquals("Z", letter.getText().toString());
        assertBubbleBeside(262, preview, letter);

        index.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 30, 262, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(index.popupWindow.isShowing());
    }
}
