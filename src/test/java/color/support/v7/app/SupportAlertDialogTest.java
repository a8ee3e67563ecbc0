/*
 * Exercises SupportAlertDialogBuilder dialogs: a message with two buttons, a single-choice list,
 * and a button bar that must switch from a row to a stack when a label is too long. show builds
 * and shows each dialog and idles the main looper, so sizes are read only after layout. Every
 * button and item listener records its which value in clicks, which starts empty in each test
 * because each test gets a new instance. assertBarFitsItsButtons checks after layout that the bar
 * is no taller than its buttons need.
 */
package color.support.v7.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static color.support.v7.LibraryLayout.context;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import color.support.v7.R;

@RunWith(RobolectricTestRunner.class)
public class SupportAlertDialogTest {
    private final List<Integer> clicks = new ArrayList<>();
    private final DialogInterface.OnClickListener recorder = (dialog, which) -> clicks.add(which);

    private static SupportAlertDialog show(SupportAlertDialogBuilder builder) {
        SupportAlertDialog dialog = builder.create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void buttonCallsItsListenerAndDismisses() {
        // The positive button records 100 + which, so a positive click would add 99 and could not
        // be mistaken for the negative -2.
        DialogInterface.OnClickListener other = (dialog, which) -> clicks.add(100 + which);
        SupportAlertDialog dialog = show(new SupportAlertDialogBuilder(context())
                .setMessage("Install now?")
                .setPositiveButton("Install", other)
                .setNegativeButton("Later", recorder));
        View message = dialog.findViewById(android.R.id.message);
        // The message must have a height and be at least partly visible on screen.
        assertTrue(message.getHeight() > 0 && message.getGlobalVisibleRect(new android.graphics.Rect()));
        assertBarFitsItsButtons(dialog);

        // button2 is the negative button; its click should reach recorder and close the dialog.
        dialog.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
        assertFalse(dialog.isShowing());
    }

    /** The bar is no taller than its tallest button (a row) or its buttons together (a stack). */
    private static void assertBarFitsItsButtons(SupportAlertDialog dialog) {
        LinearLayout bar = dialog.findViewById(R.id.button_bar);
        int tallest = 0;
        int sum = 0;
        for (int id : new int[] {android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
            View button = bar.findViewById(id);
            // Hidden or gone buttons add nothing to either bound.
            if (button.getVisibility() == View.VISIBLE) {
                tallest = Math.max(tallest, button.getHeight());
                sum += button.getHeight();
            }
        }
        // The content height leaves out the bar's own vertical padding.
        int contentHeight = bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom();
        assertTrue(contentHeight > 0);
        // A row may be as tall as its tallest button, and a stack as tall as its buttons together
        // plus 2 px per bar child; the minimum height wins if it is larger. For example, two
        // visible 40 px buttons stacked in a bar of three children allow 86 px.
        assertTrue(contentHeight <= Math.max(bar.getMinimumHeight(),
                bar.getOrientation() == LinearLayout.HORIZONTAL ? tallest : sum + bar.getChildCount() * 2));
    }

    @Test
    public void singleChoiceReportsTheCheckedItem() {
        SupportAlertDialog dialog = show(new SupportAlertDialogBuilder(context())
                .setSingleChoiceItems(new CharSequence[] {"Wi-Fi", "Mobile", "Never"}, 0, recorder)
                .setPositiveButton("OK", recorder).setNegativeButton("Cancel", recorder));
        ListView list = dialog.findViewById(R.id.alert_list);
        assertEquals(0, list.getCheckedItemPosition());
        assertEquals(3, list.getChildCount());
        assertTrue(list.getChildAt(2).getHeight() > 0 && list.getChildAt(2).isShown());
        assertBarFitsItsButtons(dialog);

        // Picking an item reports its position and moves the check, but unlike a button it leaves
        // the dialog open.
        list.performItemClick(list.getChildAt(2), 2, 2);

        assertEquals(List.of(2), clicks);
        assertEquals(2, list.getCheckedItemPosition());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void buttonBarStacksWhenLabelsDoNotFit() {
        SupportAlertDialog fits = show(new SupportAlertDialogBuilder(context())
                .setPositiveButton("OK", recorder).setNegativeButton("No", recorder));
        LinearLayout bar = fits.findViewById(R.id.button_bar);
        assertEquals(LinearLayout.HORIZONTAL, bar.getOrientation());

        String longLabel = "Download and install the update over the mobile network right now";
        // The doubled label is expected not to share a row with "No" at the dialog's width, so the
        // bar must turn vertical.
        SupportAlertDialog tooWide = show(new SupportAlertDialogBuilder(context())
                .setPositiveButton(longLabel + longLabel, recorder).setNegativeButton("No", recorder));
        bar = tooWide.findViewById(R.id.button_bar);
        assertEquals(LinearLayout.VERTICAL, bar.getOrientation());
        assertBarFitsItsButtons(tooWide);
    }
}
