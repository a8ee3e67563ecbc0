package com.oppo.support.widget;

import static color.support.v7.LibraryLayout.inflate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OppoTouchSearchViewTest {
    @Test
    public void touchShowsTheLetterUnderTheFinger() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OppoTouchSearchView index = inflate(new ContextThemeWrapper(activity, R.style.Theme_ColorSupport),
                OppoTouchSearchView.class.getName());
        // 27 slots ("#", then A to Z) over 270 px: 10 px each.
        activity.setContentView(index, new ViewGroup.LayoutParams(60, 270));
        ShadowLooper.idleMainLooper();

        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 35, 0));
        TextView letter = index.popupWindow.getContentView().findViewById(R.id.touchSearchPopupText);
        assertTrue(index.popupWindow.isShowing());
        assertEquals("C", letter.getText().toString());
        index.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 262, 0));
        assertEquals("Z", letter.getText().toString());

        index.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 30, 262, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(index.popupWindow.isShowing());
    }
}
