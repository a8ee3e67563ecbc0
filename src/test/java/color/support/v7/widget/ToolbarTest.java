/*
 * Checks the library Toolbar with a centred title: the title's position and size, the menu split
 * between the bar and an overflow popup, and the room kept for a subtitle. Each test inflates the
 * toolbar with attributes, sets it as the activity content at full width and wrapped height, and
 * idles the main looper. It then finds the title, subtitle and menu view among the toolbar's
 * children by type or text. Overflow taps go through the window and are followed by a 300 ms idle
 * so the popup can open, rebuild or close.
 */
package color.support.v7.widget;

import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.ActionMenuItemView;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
    @Test
    public void centresItsTitleAndListsTheItemsThatDoNotFitInItsOverflow() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Context context = new ContextThemeWrapper(activity, R.style.Theme_ColorSupport);
        Toolbar toolbar = inflate(context, Toolbar.class.getName(), R.attr.title, "Updates",
                R.attr.centerTitle, "true", R.attr.menu, "@menu/toolbar_items");
        List<CharSequence> clicked = new ArrayList<>();
        // Records the title of each clicked item, in order.
        toolbar.setOnMenuItemClickListener(item -> clicked.add(item.getTitle()));
        activity.setContentView(toolbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper();

        TextView title = null;
        ColorActionMenuViewV6 menuView = null;
        // Any TextView child other than the menu view is taken as the title; the test expects
        // exactly one.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ColorActionMenuViewV6) {
                menuView = (ColorActionMenuViewV6) child;
            } else if (child instanceof TextView) {
                title = (TextView) child;
            }
        }
        assertEquals("Updates", title.getText().toString());
        assertTrue(title.getWidth() > 0);
        // The title's centre must lie within 1 px of the toolbar's centre, even with the menu at
        // one end.
        assertEquals(toolbar.getWidth() / 2f, (title.getLeft() + title.getRight()) / 2f, 1f);
        // The toolbar title's own appearance, 20sp, not a plain TextView's.
        assertEquals(20 * context.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.5f);

        // Only the first item fits on the bar; the overflow button comes last.
        assertEquals(2, menuView.getChildCount());
        assertEquals("Search", ((ActionMenuItemView) menuView.getChildAt(0)).getText().toString());
        // The second child is the overflow button; tapping it opens overflowPopup.
        tap(menuView.getChildAt(1));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ListView list = menuView.overflowPopup.getListView();
        // The popup lists only the items not shown on the bar, in menu order.
        assertEquals(2, list.getChildCount());
        assertEquals("Refresh", rowText(list, 0));
        assertEquals("Settings", rowText(list, 1));

        // A menu change while it shows rebuilds the list.
        toolbar.getMenu().findItem(R.id.toolbar_refresh).setVisible(false);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, list.getChildCount());
        assertEquals("Settings", rowText(list, 0));

        // Tapping the remaining row reports it to the listener and closes the popup.
        tap(list.getChildAt(0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(List.of("Settings"), clicked);
        assertFalse(menuView.overflowPopup.isShowing());
    }

    private static String rowText(ListView list, int row) {
        // Each row is an inflated view, with its title inside under popupItemTitle.
        return ((TextView) list.getChildAt(row).findViewById(R.id.popupItemTitle)).getText().toString();
    }

    @Test
    public void aCentredTitleKeepsRoomForASubtitleAtItsLayoutsSize() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Context context = new ContextThemeWrapper(activity, R.style.Theme_ColorSupport);
        // The large subtitle size tests whether the toolbar's height follows the subtitle's own
        // text size.
        Toolbar toolbar = inflate(context, Toolbar.class.getName(), R.attr.title, "Updates",
                R.attr.subtitle, "3 new", R.attr.subtitleTextSize, "40sp", R.attr.centerTitle, "true");
        activity.setContentView(toolbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper();

        TextView title = null;
        TextView subtitle = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                // The subtitle is found by its text; every other TextView child is taken as the
                // title.
                if ("3 new".contentEquals(((TextView) child).getText())) {
                    subtitle = (TextView) child;
                } else {
                    title = (TextView) child;
                }
            }
        }
        assertEquals(40 * context.getResources().getDisplayMetrics().scaledDensity, subtitle.getTextSize(), 0.5f);
        // The wrapped height must hold both lines stacked.
        assertTrue(toolbar.getHeight() >= title.getHeight() + subtitle.getHeight());
    }
}
