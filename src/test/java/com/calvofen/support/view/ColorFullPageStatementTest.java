package com.calvofen.support.view;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.inflate;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorFullPageStatementTest {
    @Test
    public void confirmAndExitReachTheListener() throws Exception {
        ColorFullPageStatement statement = inflate(context(), ColorFullPageStatement.class.getName(),
                R.attr.statementText, "We keep your data.", R.attr.buttonText, "Agree", R.attr.exitText, "Leave");
        TextView confirm = statement.findViewById(R.id.confirmButton);
        TextView exit = statement.findViewById(R.id.exitText);
        assertEquals("We keep your data.", ((TextView) statement.findViewById(R.id.statementText)).getText().toString());
        assertEquals("Agree", confirm.getText().toString());
        assertEquals("Leave", exit.getText().toString());

        List<String> heard = new ArrayList<>();
        statement.setStatementListener(new StatementListener() {
            public void onConfirm() { heard.add("confirm"); }
            public void onExit() { heard.add("exit"); }
        });
        confirm.performClick();
        exit.performClick();
        assertEquals(List.of("confirm", "exit"), heard);
    }
}
