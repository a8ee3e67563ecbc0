/*
 * Builds an app bar holding a hidden 200 px toolbar above a tall NestedScrollView in a
 * CoordinatorLayout. It drags the content up with raw touch events and checks the toolbar's alpha
 * and width as the scroll grows. A second case calls onStartNestedScroll directly on behaviors
 * built with no-argument constructors and expects both calls to return false.
 */
package com.calvofen.support.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import color.support.design.widget.ColorAppBarLayout;
import color.support.v7.R;
import com.calvofen.support.view.StatementBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SecondToolbarBehaviorTest {
    private CoordinatorLayout coordinator;

    /**
     * All events share the given down time and are stamped with the current uptime; x stays at
     * 150, so only y changes.
     */
    private void dispatch(long downTime, int action, int y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 150, y, 0);
        coordinator.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void toolbarFadesInAndWidensAsTheContentScrollsUp() {
        // The app bar stands in for the window's action bar, at the top of the screen.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // Set before setup so the window has no action bar of its own and the app bar sits at the
        // top.
        controller.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        Activity activity = controller.setup().get();
        coordinator = new CoordinatorLayout(activity);
        // A 56 px app bar over the content; its toolbar starts hidden, as the app's layout gives it.
        ColorAppBarLayout appBar = new ColorAppBarLayout(activity);
        View toolbar = new View(activity);
        toolbar.setId(R.id.toolbar);
        toolbar.setAlpha(0f);
        appBar.addView(toolbar, new ViewGroup.LayoutParams(200, 56));
        CoordinatorLayout.LayoutParams appBarParams = new CoordinatorLayout.LayoutParams(-1, -2);
        appBarParams.setBehavior(new SecondToolbarBehavior(activity, null));
        coordinator.addView(appBar, appBarParams);
        NestedScrollView content = new NestedScrollView(activity);
        View page = new View(activity);
        // A 2000 px page gives the NestedScrollView room to scroll well past the fade range.
        page.setMinimumHeight(2000);
        content.addView(page);
        CoordinatorLayout.LayoutParams contentParams = new CoordinatorLayout.LayoutParams(-1, -1);
        // The 56 px top margin puts the content directly below the 56 px toolbar.
        contentParams.topMargin = 56;
        coordinator.addView(content, contentParams);
        activity.setContentView(coordinator);
        ShadowLooper.idleMainLooper();

        // Dragged up by 24 px of the 48 dp fade range, the toolbar is half shown and a third of
        // the way to its full extra width of 48 px (scaling ends 8 dp above the app bar's bottom).
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        long down = SystemClock.uptimeMillis();
        dispatch(down, MotionEvent.ACTION_DOWN, 300);
        // The content follows the finger past the touch slop.
        int start = 300 - slop;
        dispatch(down, MotionEvent.ACTION_MOVE, start - 24);
        ShadowLooper.idleMainLooper();
        assertEquals(24, content.getScrollY());
        assertEquals(0.5f, toolbar.getAlpha(), 0.01f);
        // 16 px is one third of the 48 px extra width.
        assertEquals(200 + 16, toolbar.getWidth());

        // Moving to start − 80 scrolls 80 px, past the end of both the fade and the widening, so
        // alpha tops out at 1 and the width at 200 + 48.
        dispatch(down, MotionEvent.ACTION_MOVE, start - 80);
        dispatch(down, MotionEvent.ACTION_UP, start - 80);
        ShadowLooper.idleMainLooper();
        assertEquals(1f, toolbar.getAlpha(), 0.01f);
        assertEquals(200 + 48, toolbar.getWidth());
    }

    @Test
    public void behaviorsMadeInCodeStartANestedScroll() {
        // None of these views is attached or laid out. The behaviors get only a header holding a
        // view with the headerDivider id, or an app bar holding a view with the toolbar id.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NestedScrollView content = new NestedScrollView(activity);
        FrameLayout header = new FrameLayout(activity);
        View divider = new View(activity);
        divider.setId(R.id.headerDivider);
        header.addView(divider);
        assertFalse(new StatementBehavior().onStartNestedScroll(new CoordinatorLayout(activity),
                header, content, content, View.SCROLL_AXIS_VERTICAL, 0));
        ColorAppBarLayout appBar = new ColorAppBarLayout(activity);
        View toolbar = new View(activity);
        toolbar.setId(R.id.toolbar);
        appBar.addView(toolbar);
        assertFalse(new SecondToolbarBehavior().onStartNestedScroll(new CoordinatorLayout(activity),
                appBar, content, content, View.SCROLL_AXIS_VERTICAL, 0));
    }
}
