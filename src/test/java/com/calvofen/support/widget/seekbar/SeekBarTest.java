/*
 * Drives the seek bars with synthetic touches on a 200 by 40 layout and checks both the reported
 * progress and where the thumb is drawn, by rendering the view to a bitmap and sampling pixels.
 * The sectioned bar follows the finger during a drag, snaps to the nearest stop on release, and
 * keeps its thumb placement when progress or max is set from code.
 */
package com.calvofen.support.widget.seekbar;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.layout;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeekBarTest {
    private static final int ACCENT = Color.parseColor("#FF2AD181");

    private static void touch(View view, int action, float x) {
        // y 20 is the vertical middle of the 40 px view; only x changes between events.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 20, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The colour at x just above the 4px track, where only the 12px thumb reaches. */
    private static int thumbPixel(View view, int x) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, 16);
    }

    @Test
    public void seekBarFollowsADragAndReportsItsProgress() throws Exception {
        ColorSeekBar seekBar = inflate(context(), ColorSeekBar.class.getName());
        layout(seekBar, 200, 40);
        touch(seekBar, MotionEvent.ACTION_DOWN, 20);
        touch(seekBar, MotionEvent.ACTION_MOVE, 100);
        touch(seekBar, MotionEvent.ACTION_UP, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The track runs from 6 to 194, so x 100 is half way.
        assertEquals(50, seekBar.getProgress());
        assertEquals(ACCENT, thumbPixel(seekBar, 100));
        assertEquals(Color.TRANSPARENT, thumbPixel(seekBar, 150));
    }

    @Test
    public void sectionSeekBarSnapsToTheNearestSection() throws Exception {
        ColorSectionSeekBar seekBar = inflate(context(), ColorSectionSeekBar.class.getName());
        layout(seekBar, 200, 40);
        touch(seekBar, MotionEvent.ACTION_DOWN, 20);
        touch(seekBar, MotionEvent.ACTION_MOVE, 85);
        assertEquals(ACCENT, thumbPixel(seekBar, 85));
        assertEquals(Color.TRANSPARENT, thumbPixel(seekBar, 100));

        // Five sections stand at 6, 53, 100, 147 and 194: 85 is nearest the third.
        touch(seekBar, MotionEvent.ACTION_UP, 85);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Stops are (194 - 6) / 4 = 47 px apart; 85 is 15 px from 100 but 32 px from 53, so index
        // 2 wins.
        assertEquals(2, seekBar.getProgress());
        assertEquals(ACCENT, thumbPixel(seekBar, 100));
        // 79 was the left edge of the 12 px thumb centred at 85; after the snap that spot is
        // clear.
        assertEquals(Color.TRANSPARENT, thumbPixel(seekBar, 85 - 6));

        // Restored from code: the thumb moves to the section's stop.
        seekBar.setProgress(4);
        assertEquals(ACCENT, thumbPixel(seekBar, 194));
        seekBar.setMax(2);
        // Lowering max to 2 leaves three sections and pulls progress 4 down to 2, the last one,
        // which still sits at the track's end, 194.
        assertEquals(3, seekBar.sectionCount);
        assertEquals(2, seekBar.getProgress());
        assertEquals(ACCENT, thumbPixel(seekBar, 194));
    }
}
