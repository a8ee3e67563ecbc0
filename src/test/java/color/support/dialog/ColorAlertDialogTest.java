/*
 * Shows a ColorAlertDialog with a title and three list items, each with its own text appearance,
 * then checks the title, the list rows and the item click. Showing the dialog and then idling the
 * main looper lets the list create its rows before they are read.
 */
package color.support.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static color.support.v7.LibraryLayout.context;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import color.support.v7.R;
import color.support.v7.app.SupportAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorAlertDialogTest {

    @Test
    public void showsTitleAndStyledItemsAndReportsTheClickedOne() {
        Context context = context();
        // A one-element array, so the lambda can record which item was clicked.
        int[] clicked = {-1};
        SupportAlertDialog dialog = new ColorAlertDialog(context)
                .setTitle("Install the update?")
                .setItems(new CharSequence[] {"Install", "Later", "Cancel"},
                        new int[] {android.R.style.TextAppearance_Large, 0, 0},
                        (d, which) -> clicked[0] = which)
                .create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Install the update?", ((TextView) dialog.findViewById(R.id.dialog_title)).getText());
        ListView list = dialog.findViewById(R.id.select_list);
        assertEquals(3, list.getChildCount());
        TextView first = (TextView) list.getChildAt(0);
        TextView second = (TextView) list.getChildAt(1);
        assertEquals("Later", second.getText());
        // Only the first item has the large appearance, so the two sizes must differ by more than
        // 0.1.
        assertNotEquals(first.getTextSize(), second.getTextSize(), 0.1f);

        // Clicks row 1 with position and id 1; the listener must then report 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, clicked[0]);
    }
}
