/*
 * Tests the overlay that lists AM and PM over an anchor text view. A helper builds an activity
 * whose root holds the anchor and the overlay, links them and collects every selection. Touches
 * are aimed at row centres taken from their screen positions. One test slides from the first row
 * to the second and checks the report, the anchor's new text and that the overlay hides. The other
 * repeats the slide with the content 100 px down and the events sent to the root view.
 */
package com.calvofen.support.widget.slideselect;

import static color.support.v7.LibraryLayout.draw;
import static color.support.v7.LibraryLayout.inflate;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorSlideSelectViewTest {
    private static void touch(View view, int action, View at) {
        int[] location = new int[2];
        at.getLocationOnScreen(location);
        // The point is the target row's centre in screen coordinates; the receiving view gets it
        // unchanged, so the caller picks the view those coordinates suit.
        float x = location[0] + at.getWidth() / 2f;
        float y = location[1] + at.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The AM/PM slide-select overlay over its anchor, shown in a window from top px down the screen. */
    private static ColorSlideSelectView show(int top, List<String> chosen) throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        // A window feature must be requested before setContentView, which this helper calls
        // further down.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = new ContextThemeWrapper(activity, R.style.Theme_ColorSupport);
        FrameLayout root = new FrameLayout(context);
        // Top padding moves both children down by top px, which is how the second test places the
        // overlay below the screen's top.
        root.setPadding(0, top, 0, 0);
        TextView anchor = new TextView(context);
        // This id lets a test find the anchor again through the overlay's parent.
        anchor.setId(R.id.slide_select_anchor_text);
        root.addView(anchor);
        ColorSlideSelectView select = inflate(context, ColorSlideSelectView.class.getName(),
                R.attr.entries, "@array/color_am_pm_strings");
        root.addView(select);
        select.setAnchorView(anchor);
        select.setSelectListener(chosen::add);
        activity.setContentView(root);
        // Starting, resuming, showing and focusing the window brings the views to a visible state;
        // the idle after it runs the pending layout before rows are read.
        controller.start().resume().visible().windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return select;
    }

    @Test
    public void slidingToAnEntryReportsAndShowsIt() throws Exception {
        List<String> chosen = new ArrayList<>();
        ColorSlideSelectView select = show(0, chosen);
        TextView anchor = ((View) select.getParent()).findViewById(R.id.slide_select_anchor_text);

        ColorSelectListView list = select.findViewById(R.id.slide_select_list);
        assertEquals(2, list.getChildCount());
        // The list is opaque over the app's own views.
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            // Each row's centre is sampled from a fresh drawing of the list, and its alpha must be
            // fully opaque.
            assertEquals(0xFF, Color.alpha(draw(list).getPixel(row.getWidth() / 2, row.getTop() + row.getHeight() / 2)));
        }
        // With top 0 the screen point is sent straight to the overlay, with no offset applied.
        touch(select, MotionEvent.ACTION_DOWN, list.getChildAt(0));
        touch(select, MotionEvent.ACTION_MOVE, list.getChildAt(1));
        touch(select, MotionEvent.ACTION_UP, list.getChildAt(1));
        assertEquals(List.of("PM"), chosen);
        assertEquals("PM", anchor.getText().toString());
        // A single slide both reports PM, sets it on the anchor and hides the overlay.
        assertEquals(View.INVISIBLE, select.getVisibility());
    }

    @Test
    public void slidingWorksBelowTheTopOfTheScreen() throws Exception {
        // The overlay starts 100 px down the screen, as below a status bar.
        List<String> chosen = new ArrayList<>();
        ColorSlideSelectView select = show(100, chosen);

        // Touches reach the overlay through its window, in the window's coordinates.
        ColorSelectListView list = select.findViewById(R.id.slide_select_list);
        View window = select.getRootView();
        touch(window, MotionEvent.ACTION_DOWN, list.getChildAt(0));
        touch(window, MotionEvent.ACTION_MOVE, list.getChildAt(1));
        touch(window, MotionEvent.ACTION_UP, list.getChildAt(1));
        assertEquals(List.of("PM"), chosen);
    }
}
