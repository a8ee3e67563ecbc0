/*
 * Robolectric tests, with native graphics, for the library's list widgets: a row that slides aside
 * to reveal a delete item, a list that toggles the checkboxes a drag passes over, an expandable
 * list, and the container that stacks expanding rows with dividers. Gestures go through touch. It
 * dispatches one event and then advances the main looper by 50 ms, so delayed work the view posts
 * can run before the next event. The assertions then read pixels from a drawn bitmap, or check the
 * child views and the listeners' records.
 */
package com.calvofen.support.widget;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.draw;
import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode makes drawn bitmaps hold real pixels that getPixel can check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsTest {
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and the event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // The 50 ms advance after each event runs callbacks the view has queued or delayed by up
        // to that long.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void slideViewRevealsItsDeleteItemOnASwipeAndReportsItsClick() throws Exception {
        Context context = context();
        // The content is a green view filling a FrameLayout, so any green pixel in the drawing
        // belongs to the content.
        ColorSlideView row = inflate(context, ColorSlideView.class.getName());
        FrameLayout content = new FrameLayout(context);
        View face = new View(context);
        face.setBackgroundColor(Color.GREEN);
        content.addView(face, new FrameLayout.LayoutParams(-1, -1));
        row.setContentView(content);
        List<Integer> clicked = new ArrayList<>();
        row.setOnItemClickListener((item, position) -> clicked.add(position));
        List<View> slidOut = new ArrayList<>();
        row.setOnSlideListener(slidOut::add);
        FrameLayout list = new FrameLayout(context);
        // The row is 400 × 100 inside a frame of the same size, so the bitmap coordinates below
        // are row coordinates.
        list.addView(row, new FrameLayout.LayoutParams(400, 100));
        layout(list, 400, 100);

        // The finger goes down near the right edge and moves 80 px left, from x 380 to x 300,
        // before lifting.
        touch(row, MotionEvent.ACTION_DOWN, 380, 50);
        touch(row, MotionEvent.ACTION_MOVE, 300, 50);
        touch(row, MotionEvent.ACTION_UP, 300, 50);
        // The extra 300 ms lets the row settle in its opened position before it is drawn.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Bitmap shown = draw(list);
        // The content moves aside for the red strip with the white trash icon in its item slot.
        assertEquals(Color.GREEN, shown.getPixel(250, 50));
        assertEquals(Color.parseColor("#FFE53935"), shown.getPixel(320, 10));
        assertEquals(Color.WHITE, shown.getPixel(340, 50));

        // A tap at x 360 lands on the revealed item, and the click reports position 0.
        touch(row, MotionEvent.ACTION_DOWN, 360, 50);
        touch(row, MotionEvent.ACTION_UP, 360, 50);
        assertEquals(Collections.singletonList(0), clicked);
        // The delete item slides the row out.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList(row), slidOut);
    }

    @Test
    public void listChecksTheRowsADragCrossesOnTheirCheckboxes() throws Exception {
        Context context = context();
        ColorListView list = inflate(context, ColorListView.class.getName());
        // Five rows, each 40 px tall with a 40 × 40 checkbox at its left. convertView is ignored,
        // so every call builds a new row.
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(context);
                row.setLayoutParams(new AbsListView.LayoutParams(-1, 40));
                CheckBox checkBox = new CheckBox(context);
                checkBox.setId(android.R.id.checkbox);
                row.addView(checkBox, new LinearLayout.LayoutParams(40, 40));
                return row;
            }
        });
        // The list is told which child id is the checkbox, and the handler toggles that checkbox
        // for the row it is given.
        list.setCheckBoxId(android.R.id.checkbox);
        list.setCheckBoxTouchHandler((itemView, position) ->
                ((CheckBox) itemView.findViewById(android.R.id.checkbox)).toggle());
        // 200 px fits all five 40 px rows (5 × 40 = 200), so child i is position i in the loop
        // below.
        layout(list, 200, 200);

        // The drag stays within the checkbox column, at x 10–12. Its y values 20, 60 and 100 fall
        // in rows 0 (0–39), 1 (40–79) and 2 (80–119), so only those three end up checked.
        touch(list, MotionEvent.ACTION_DOWN, 10, 20);
        touch(list, MotionEvent.ACTION_MOVE, 12, 60);
        touch(list, MotionEvent.ACTION_MOVE, 12, 100);
        touch(list, MotionEvent.ACTION_UP, 12, 100);
        boolean[] checked = new boolean[5];
        for (int i = 0; i < 5; i++) {
            checked[i] = ((CheckBox) list.getChildAt(i).findViewById(android.R.id.checkbox)).isChecked();
        }
        // Arrays.toString is the failure message, so a failing run shows the actual states.
        assertTrue(Arrays.toString(checked), Arrays.equals(new boolean[] {true, true, true, false, false}, checked));
    }

    private static List<String> shownTexts(View view) {
        // Depth-first, in child order, it collects the text of each TextView for which isShown is
        // true. That needs the view and its ancestors to be visible and attached to a window.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static Map<String, String> entry(String name) {
        // A one-entry map under "name", the key that the adapter's from arrays read.
        return Collections.singletonMap("name", name);
    }

    @Test
    public void expandableListExpandsAndCollapsesAGroup() throws Exception {
        // The activity puts the list in a window, which isShown in shownTexts needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorExpandableListView list = inflate(context(), ColorExpandableListView.class.getName());
        // Two groups: Fruit with Apple and Pear, and Roots with Beet. Group and child rows show
        // their name in text1.
        list.setAdapter(new SimpleExpandableListAdapter(activity,
                Arrays.asList(entry("Fruit"), entry("Roots")),
                android.R.layout.simple_expandable_list_item_1, new String[] {"name"}, new int[] {android.R.id.text1},
                Arrays.asList(Arrays.asList(entry("Apple"), entry("Pear")), Arrays.asList(entry("Beet"))),
                android.R.layout.simple_list_item_1, new String[] {"name"}, new int[] {android.R.id.text1}));
        List<String> childClicks = new ArrayList<>();
        list.setOnChildClickListener((parent, group, child) -> childClicks.add(group + "/" + child));
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        // While collapsed, only the two group rows show text.
        assertEquals(Arrays.asList("Fruit", "Roots"), shownTexts(list));

        // Clicking group row 0 expands it, and the 600 ms advance gives any expand animation time
        // to finish before the texts are read.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Fruit", "Apple", "Pear", "Roots"), shownTexts(list));
        // After expanding, child 2 is Pear (Fruit, Apple, Pear), so the listener records group 0,
        // child 1.
        list.getChildAt(2).performClick();
        assertEquals(Collections.singletonList("0/1"), childClicks);

        // A second click on the same group header collapses it again.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Fruit", "Roots"), shownTexts(list));
    }

    @Test
    public void expandingGroupsRowsAreDrawnWithTheDividerBelowEach() throws Exception {
        ListContainerView container = new ListContainerView(context());
        // The pixel checks below read each 20 px row followed by a 4 px blue band: red at y 1,
        // blue at 21, red at 25 and blue at 45. Two rows make 2 × (20 + 4) = 48, the container's
        // height.
        container.setDivider(new ColorDrawable(Color.BLUE), 100, 4);
        for (int i = 0; i < 2; i++) {
            View row = new View(context());
            row.setBackgroundColor(Color.RED);
            // Each row is laid out at 100 × 20 before it is added, and that is the size it is
            // drawn at.
            layout(row, 100, 20);
            container.addChild(row);
        }
        layout(container, 100, 48);
        Bitmap bitmap = draw(container);
        assertEquals(Color.RED, bitmap.getPixel(50, 1));
        assertEquals(Color.BLUE, bitmap.getPixel(50, 21));
        assertEquals(Color.RED, bitmap.getPixel(50, 25));
        assertEquals(Color.BLUE, bitmap.getPixel(50, 45));
    }

    @Test
    public void slideViewLetsATapWithAPixelOfJitterReachItsContent() throws Exception {
        Context context = context();
        ColorSlideView row = inflate(context, ColorSlideView.class.getName());
        FrameLayout content = new FrameLayout(context);
        List<View> tapped = new ArrayList<>();
        content.setOnClickListener(tapped::add);
        row.setContentView(content);
        FrameLayout list = new FrameLayout(context);
        list.addView(row, new FrameLayout.LayoutParams(400, 100));
        // Shown in a window, where the content's click runs.
        Robolectric.setupActivity(Activity.class).setContentView(list);
        ShadowLooper.idleMainLooper();

        // The 2 px move from x 200 to x 202 must still count as a tap, not a swipe, so the content
        // hears exactly one click.
        touch(row, MotionEvent.ACTION_DOWN, 200, 50);
        touch(row, MotionEvent.ACTION_MOVE, 202, 50);
        touch(row, MotionEvent.ACTION_UP, 202, 50);
        assertEquals(Collections.singletonList(content), tapped);
    }
}
