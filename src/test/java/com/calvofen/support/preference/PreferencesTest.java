/*
 * Shows the library's preference screen in a themed AppCompat activity and checks it as a user
 * would meet it. The tests cover the rows and their order, switches that toggle and write to the
 * shared preferences, a loading switch that ignores clicks, and a list whose dialog choice is
 * stored. showScreen runs before each test and leaves the fragment and its SharedPreferences in
 * fields. row and switchOf look rows up among the list's attached children by title.
 */
package com.calvofen.support.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import color.support.v7.R;
import com.calvofen.support.widget.ColorSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A settings screen an app writes with the library's preferences, shown under the library's theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class PreferencesTest {
    /**
     * Public and static so the fragment manager can create it again by reflection.
     */
    public static class Screen extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.color_preferences, rootKey);
        }
    }

    private Screen screen;
    private SharedPreferences stored;

    @Before
    public void showScreen() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme has to be set before setup runs onCreate, or the activity would start with its
        // default theme.
        controller.get().setTheme(R.style.Theme_ColorSupport);
        AppCompatActivity activity = controller.setup().get();
        screen = new Screen();
        // commitNow attaches the fragment synchronously, and the idle afterwards lets the
        // RecyclerView bind and lay out its rows.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        ShadowLooper.idleMainLooper();
        stored = screen.getPreferenceManager().getSharedPreferences();
    }

    private View row(String key) {
        RecyclerView list = screen.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a title view are skipped, and titles are compared with the preference's
            // own title rather than a fixed string.
            if (row.findViewById(android.R.id.title) != null && ((TextView) row.findViewById(android.R.id.title)).getText()
                    .equals(screen.findPreference(key).getTitle())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    private ColorSwitch switchOf(String key) {
        ColorSwitch colorSwitch = (ColorSwitch) row(key).findViewById(R.id.switchWidget);
        // The switch is looked up by the library's id first and otherwise by the framework's
        // switch_widget id. The cast throws if the row holds some other widget.
        return colorSwitch != null ? colorSwitch : (ColorSwitch) row(key).findViewById(android.R.id.switch_widget);
    }

    @Test
    public void screenShowsEachPreference() {
        List<CharSequence> titles = new ArrayList<>();
        RecyclerView list = screen.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every attached child is assumed to have a title view; one without would throw here.
            titles.add(((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList("Category", "Switch", "Switch compat", "Switch with divider", "Loading switch",
                "Mark", "Jump", "List", "Multi-select list", "Input", "Activity dialog", "Slide select",
                "Spannable", "Plain"), titles);
        for (String key : new String[] {"switch", "switch_compat", "switch_divider", "loading"}) {
            assertEquals(View.VISIBLE, switchOf(key).getVisibility());
        }
    }

    @Test
    public void switchTogglesAndPersists() {
        ColorSwitch colorSwitch = switchOf("switch");
        colorSwitch.performClick();
        assertTrue(colorSwitch.isChecked());
        assertTrue(stored.getBoolean("switch", false));

        // This time the whole row is clicked, and the looper runs before the switch is looked up
        // again.
        row("switch_compat").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(switchOf("switch_compat").isChecked());
        assertTrue(stored.getBoolean("switch_compat", false));
    }

    @Test
    public void loadingSwitchRefusesChangesWhileLoading() {
        ColorSwitch colorSwitch = switchOf("loading");
        Bitmap idle = draw(colorSwitch);
        colorSwitch.startLoading();
        // Loading is expected to change what the switch draws, so the bitmap taken before must
        // differ.
        assertFalse(idle.sameAs(draw(colorSwitch)));
        colorSwitch.performClick();
        assertFalse(colorSwitch.isChecked());
        // Nothing is written while loading: the key is still absent, not merely false.
        assertFalse(stored.contains("loading"));

        Preference loading = screen.findPreference("loading");
        // Removing the preference from its parent is expected to end loading. The drawing matches
        // the idle bitmap again and a click checks the switch.
        loading.getParent().removePreference(loading);
        ShadowLooper.idleMainLooper();
        assertTrue(idle.sameAs(draw(colorSwitch)));
        colorSwitch.performClick();
        assertTrue(colorSwitch.isChecked());
    }

    /**
     * The view must already be laid out, since a zero width or height makes createBitmap throw.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void markAndListPersistTheChoice() {
        row("mark").performClick();
        assertTrue(stored.getBoolean("mark", false));

        row("list").performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 picks the second entry, which is expected to be stored as "PM" both in the
        // preferences and in the preference's value.
        choices.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("PM", stored.getString("list", null));
        Preference list = screen.findPreference("list");
        assertEquals("PM", ((ColorListPreference) list).getValue());
    }
}
