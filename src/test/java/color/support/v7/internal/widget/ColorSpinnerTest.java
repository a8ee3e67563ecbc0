/*
 * Checks ColorSpinner in its drop-down mode and outside it, built from a layout through
 * showSpinner with optional attributes. showSpinner applies the library theme, gives the spinner
 * three items, adds it at its wrapped size and idles the main looper so it is laid out. Tests then
 * open the drop-down by clicking, idle 600 ms so the opening can finish, and read the popup held
 * in the delegate field and the arrow drawable's bounds and level.
 */
package color.support.v7.internal.widget;

import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ColorSpinnerTest {
    /** A spinner from a layout, with an adapter of three items, shown in the activity. */
    private static ColorSpinner showSpinner(Activity activity, Object... attributes) throws Exception {
        Context context = new ContextThemeWrapper(activity, R.style.Theme_ColorSupport);
        ColorSpinner spinner = inflate(context, ColorSpinner.class.getName(), attributes);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                new String[] {"Daily", "Weekly", "Monthly"});
        // Rows in the open list use the drop-down item layout, while the closed spinner shows
        // simple_spinner_item.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        FrameLayout root = new FrameLayout(context);
        // The wrapped size lets padding and the arrow widen the spinner, which the padding test
        // measures.
        root.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Replaces any earlier content, so in the padding test the plain spinner is measured
        // before the padded one takes its place.
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        return spinner;
    }

    @Test
    public void dropDownListsTheItemsAndAClickSelectsOneAndClosesIt() throws Exception {
        ColorSpinner spinner = showSpinner(Robolectric.setupActivity(Activity.class));
        TextView shown = (TextView) spinner.getSelectedView();
        assertEquals("Daily", shown.getText());
        // The arrow follows the text, inside the spinner.
        assertTrue(spinner.arrowDrawable.getBounds().left >= shown.getRight());
        // With no padding, the arrow's right edge is the spinner's right edge.
        assertEquals(spinner.getWidth(), spinner.arrowDrawable.getBounds().right);

        spinner.performClick();
        // 600 ms covers the opening, which the translation, backdrop and arrow checks below rely
        // on.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(spinner.delegate.isShowing());
        ListView list = spinner.delegate.getListView();
        assertEquals(3, list.getChildCount());
        TextView weekly = (TextView) list.getChildAt(1);
        assertEquals("Weekly", weekly.getText());
        assertTrue(weekly.getHeight() > 0);
        // Slid down into place over the darkened backdrop, the arrow turned.
        assertEquals(0f, list.getTranslationY(), 0f);
        // The backdrop alpha is read as a fraction: 0.4 is about 102 of 255.
        assertEquals(0.4f, spinner.delegate.getBackground().getAlpha() / 255f, 0.01f);
        // 10000 is the highest drawable level; the open state turns the arrow fully, and closing
        // returns it to 0.
        assertEquals(10000, spinner.arrowDrawable.getLevel());

        // Taps through the window instead of calling performItemClick, so the touch path selects
        // the row.
        tap(weekly);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(spinner.delegate.isShowing());
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals("Weekly", ((TextView) spinner.getSelectedView()).getText());
        assertEquals(0, spinner.arrowDrawable.getLevel());
    }

    @Test
    public void paddingSurroundsTheItemAndTheArrow() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ColorSpinner plain = showSpinner(activity);
        int plainWidth = plain.getWidth();
        int itemWidth = plain.getSelectedView().getWidth();
        ColorSpinner padded = showSpinner(activity, android.R.attr.padding, "10px");
        // 10px padding on each side adds 20 to the wrapped width; for example, 200 px plain
        // becomes 220 px padded, with the arrow ending at 210.
        assertEquals(plainWidth + 20, padded.getWidth());
        // The item keeps its width; only the space around it grows.
        assertEquals(itemWidth, padded.getSelectedView().getWidth());
        assertEquals(padded.getWidth() - 10, padded.arrowDrawable.getBounds().right);
    }

    @Test
    public void rightToLeftPutsTheArrowFirstAndKeepsThePickedItemInside() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Without this app flag the layoutDirection attribute would not resolve to right-to-left.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        ColorSpinner spinner = showSpinner(activity, android.R.attr.layoutDirection, "rtl");
        assertEquals(View.LAYOUT_DIRECTION_RTL, spinner.getLayoutDirection());
        // The arrow sits flush at the left edge and the item flush at the right.
        assertEquals(0, spinner.arrowDrawable.getBounds().left);
        assertEquals(spinner.getWidth(), spinner.getSelectedView().getRight());

        spinner.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ListView list = spinner.delegate.getListView();
        // No idle follows this click; the checks below run straight after it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The picked item is shown at once, while the list closes.
        TextView picked = (TextView) spinner.getSelectedView();
        assertEquals("Weekly", picked.getText());
        assertEquals(spinner.getWidth(), picked.getRight());
    }

    @Test
    public void outsideTheDropDownModeTheItemShowsWithNoArrow() throws Exception {
        // With spinnerMode 0 the spinner builds neither the arrow nor the drop-down delegate.
        ColorSpinner spinner = showSpinner(Robolectric.setupActivity(Activity.class), R.attr.spinnerMode, "0");
        assertNull(spinner.arrowDrawable);
        assertNull(spinner.delegate);
        TextView shown = (TextView) spinner.getSelectedView();
        assertEquals("Daily", shown.getText());
        // Without the arrow, the item still gets a laid-out width.
        assertTrue(shown.getWidth() > 0);
    }

    @Test
    public void aWrapContentDropDownListsEveryItem() throws Exception {
        // A wrap_content drop-down height must make room for all three rows.
        ColorSpinner spinner = showSpinner(Robolectric.setupActivity(Activity.class), R.attr.dropDownHeight, "wrap_content");
        spinner.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(3, spinner.delegate.getListView().getChildCount());
    }
}
