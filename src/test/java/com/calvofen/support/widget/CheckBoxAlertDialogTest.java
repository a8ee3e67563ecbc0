/*
 * Builds a checkbox alert dialog with a title, a message, a checkbox and two buttons. It checks
 * that the message is laid out and visible and that the button bar is no taller than needed. It
 * then ticks the checkbox, presses the negative button, and checks the reported choice and that
 * the dialog closed.
 */
package com.calvofen.support.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static color.support.v7.LibraryLayout.context;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class CheckBoxAlertDialogTest {

    @Test
    public void buttonsReportTheChoiceAndTheCheckBox() {
        Context context = context();
        List<String> selections = new ArrayList<>();
        CheckBoxAlertDialog.Builder builder = new CheckBoxAlertDialog.Builder(context);
        builder.setTitle("Calendar").setMessage("A new version is ready.")
                .showCheckBox().setNegativeButton().setPositiveButton(android.R.string.ok)
                .setOnSelectedListener((which, checked) -> selections.add(which + ":" + checked));
        CheckBoxAlertDialog dialog = builder.create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = builder.getDialog().findViewById(android.R.id.message);
        assertEquals("A new version is ready.", message.getText());
        assertTrue(message.getHeight() > 0 && message.getGlobalVisibleRect(new Rect()));
        View bar = builder.getDialog().findViewById(color.support.v7.R.id.button_bar);
        // The bar may be as tall as its minimum height or as the positive button, button1,
        // whichever is larger.
        assertTrue(bar.getHeight() <= Math.max(bar.getMinimumHeight(),
                builder.getDialog().findViewById(android.R.id.button1).getHeight()));

        builder.checkBox.performClick();
        builder.getDialog().findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // button2 is the negative button, so the listener gets BUTTON_NEGATIVE, which is -2, with
        // the checkbox ticked: "-2:true".
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE + ":true"), selections);
        assertFalse(dialog.isShowing());
    }
}
