/*
 * Inflates the full-page statement with its three texts set by attributes and checks they reach
 * the statement text, the confirm button and the exit link. It then checks how the parts sit once
 * laid out in an activity. Last, it checks that tapping the button and then the link calls the
 * listener's two methods in that order.
 */
package com.calvofen.support.view;

import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorFullPageStatementTest {
    @Test
    public void confirmAndExitReachTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The themed wrapper gives the inflated view the library's theme, which the plain activity
        // does not have.
        ColorFullPageStatement statement = inflate(new ContextThemeWrapper(activity, R.style.Theme_ColorSupport),
                ColorFullPageStatement.class.getName(),
                R.attr.statementText, "We keep your data.", R.attr.buttonText, "Agree", R.attr.exitText, "Leave");
        TextView confirm = statement.findViewById(R.id.confirmButton);
        TextView exit = statement.findViewById(R.id.exitText);
        assertEquals("We keep your data.", ((TextView) statement.findViewById(R.id.statementText)).getText().toString());
        assertEquals("Agree", confirm.getText().toString());
        assertEquals("Leave", exit.getText().toString());

        // Its parts stack down the page, the text as wide as the page, the exit link under the button.
        activity.setContentView(statement);
        ShadowLooper.idleMainLooper();
        assertEquals(statement.getWidth(), statement.findViewById(R.id.statementText).getWidth());
        int[] button = new int[2];
        int[] link = new int[2];
        confirm.getLocationInWindow(button);
        exit.getLocationInWindow(link);
        // The link's top must be at or below the button's bottom, and its right edge within the
        // statement's width.
        assertTrue(link[1] >= button[1] + confirm.getHeight() && link[0] + exit.getWidth() <= statement.getWidth());

        List<String> heard = new ArrayList<>();
        statement.setStatementListener(new StatementListener() {
            public void onConfirm() { heard.add("confirm"); }
            public void onExit() { heard.add("exit"); }
        });
        tap(confirm);
        tap(exit);
        // Idling runs anything the taps posted to the main looper before the recorded calls are
        // compared.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("confirm", "exit"), heard);
    }
}
