/*
 * Checks a dropdown popup shown from a button at the top end of a themed activity. It holds three
 * items: the second disabled, the third with an icon. The test reads the list rows for position,
 * text, colour and icon visibility. It then taps the disabled row and an enabled row, and checks
 * which positions reached the listener before dismissing.
 */
package com.calvofen.support.widget.popupwindow;

import static color.support.v7.LibraryLayout.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DropdownPopupWindowTest {
    @Test
    public void listsItsItemsBelowTheAnchorAndOnlyEnabledOnesReachTheListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Context context = new ContextThemeWrapper(activity, R.style.Theme_ColorSupport);
        Button anchor = new Button(context);
        anchor.setText("More");
        FrameLayout root = new FrameLayout(context);
        root.addView(anchor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        activity.setContentView(root);
        // Runs the pending layout so the anchor has a size and screen position before the popup is
        // placed against it.
        ShadowLooper.idleMainLooper();

        DropdownPopupWindow popup = new DropdownPopupWindow(context);
        popup.setItems(Arrays.asList(new PopupItem("Refresh", true), new PopupItem("Settings", false),
                new PopupItem(context.getDrawable(R.drawable.round_image_placeholder), "Help", true)));
        List<Integer> clicked = new ArrayList<>();
        // Records each delivered position, so the list afterwards shows exactly which taps got
        // through and in what order.
        popup.setItemClickListener((parent, view, position, id) -> clicked.add(position));
        popup.show(anchor);
        // Lets posted work and timed steps within 300 ms run, so the popup is up and its rows laid
        // out before they are read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        int[] anchorAt = new int[2];
        int[] listAt = new int[2];
        anchor.getLocationOnScreen(anchorAt);
        list.getLocationOnScreen(listAt);
        // Index 1 of a screen location is y, so the list's top must lie at or below the anchor's
        // bottom edge.
        assertTrue(listAt[1] >= anchorAt[1] + anchor.getHeight());
        assertEquals(3, list.getChildCount());
        TextView refresh = list.getChildAt(0).findViewById(R.id.popupItemTitle);
        TextView settings = list.getChildAt(1).findViewById(R.id.popupItemTitle);
        assertEquals("Refresh", refresh.getText());
        assertEquals("Settings", settings.getText());
        // The disabled row is still laid out with a real width; only its text colour sets it
        // apart.
        assertTrue(settings.getWidth() > 0);
        assertNotEquals(refresh.getCurrentTextColor(), settings.getCurrentTextColor());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.popupItemIcon).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.popupItemIcon).getVisibility());

        tap(list.getChildAt(1));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(List.of(), clicked);
        tap(list.getChildAt(2));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Only position 2, the Help row, was recorded; the tap on the disabled row added nothing.
        assertEquals(List.of(2), clicked);

        popup.dismiss();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(popup.isShowing());
    }
}
