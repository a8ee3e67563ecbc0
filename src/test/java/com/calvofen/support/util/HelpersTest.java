/*
 * Checks several small helpers, one per test. They cover a badge drawer's size for counts of one
 * to three digits, an activity that scrolls its content to the top on a broadcast, and an
 * accessibility helper that exposes virtual items from a provider. The last two cover a sound
 * player gated on the system sound-effects setting and a font-size scaler capped by level.
 */
package com.calvofen.support.util;

import static color.support.v7.LibraryLayout.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import color.support.v7.R;
import color.support.v7.res.Styleable;
import com.calvofen.support.accessibility.VirtualViewAccessHelper;
import com.calvofen.support.accessibility.VirtualViewProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void badgeDrawerSizesACountBadgeByItsDigits() {
        BadgeDrawer badge = new BadgeDrawer(context(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeWidth, "16px").addAttribute(R.attr.paddingX, "22px")
                .addAttribute(R.attr.paddingY, "28px").addAttribute(R.attr.iconSize, "18px").build(),
                Styleable.Badge_, 0, 0);
        // The width depends on the count's number of digits: 7, 42 and 420 give the values set for
        // strokeWidth, paddingX and paddingY, which are 16, 22 and 28 px.
        assertEquals(16, badge.measureBadgeWidth(2, 7));
        assertEquals(22, badge.measureBadgeWidth(2, 42));
        assertEquals(28, badge.measureBadgeWidth(2, 420));
        assertEquals(18, badge.measureBadgeHeight(2));
        // With 0 as the first argument the width is 0, even for a two-digit count.
        assertEquals(0, badge.measureBadgeWidth(0, 42));
    }

    @Test
    public void statusBarTapScrollsTheActivityToTop() {
        ActivityController<ColorStatusBarResponseActivity> controller =
                Robolectric.buildActivity(ColorStatusBarResponseActivity.class).setup();
        ColorStatusBarResponseActivity activity = controller.get();
        ScrollView scroll = new ScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(5000);
        scroll.addView(content);
        activity.setContentView(scroll);
        // The idle lays the ScrollView out first. ScrollView.scrollTo clamps to the child's
        // height, so before layout the 700 px offset would not hold.
        ShadowLooper.idleMainLooper();
        scroll.scrollTo(0, 700);

        // The activity is expected to answer this broadcast action by returning its scroll view to
        // offset 0.
        activity.sendBroadcast(new Intent("com.calvofen.clicktop"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, scroll.getScrollY());
        controller.pause();
    }

    @Test
    public void accessHelperExposesAndClicksVirtualItems() {
        Context context = context();
        View host = new View(context);
        List<Integer> clicked = new ArrayList<>();
        VirtualViewAccessHelper helper = new VirtualViewAccessHelper(host);
        helper.setProvider(new VirtualViewProvider() {
            public int getFocusedIndex() { return -1; }
            // Items are 10 px wide columns: x / 10 gives the index, and getItemBounds returns the
            // matching column, so item 1 spans 10 to 20.
            public int findItemAt(float x, float y) { return (int) (x / 10); }
            public void onItemClick(int itemIndex) { clicked.add(itemIndex); }
            public void getItemBounds(int itemIndex, Rect bounds) { bounds.set(itemIndex * 10, 0, itemIndex * 10 + 10, 10); }
            public int getItemCount() { return 3; }
            public CharSequence getItemDescription(int itemIndex) { return "item " + itemIndex; }
            public CharSequence getRootDescription() { return null; }
        });
        // Virtual view id 1 is expected to be item 1, with its description and bounds taken from
        // the provider.
        AccessibilityNodeInfo node = helper.getAccessibilityNodeProvider(host).createAccessibilityNodeInfo(1)
                .unwrap();
        assertEquals("item 1", node.getContentDescription().toString());
        Rect bounds = new Rect();
        node.getBoundsInParent(bounds);
        assertEquals(new Rect(10, 0, 20, 10), bounds);

        // A click action on virtual id 2 is expected to reach onItemClick with index 2.
        helper.getAccessibilityNodeProvider(host).performAction(2, AccessibilityNodeInfo.ACTION_CLICK, null);
        assertEquals(List.of(2), clicked);
    }

    @Test
    public void soundPlaysOnlyWithSoundEffectsOn() throws Exception {
        Context context = context();
        SoundPlayer player = SoundPlayer.getInstance();
        int soundId = player.load(context, R.raw.color_drag_animation);
        // The SoundPool is private, so reflection reads it to get the Robolectric shadow that
        // records what was played.
        java.lang.reflect.Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool shadow = Shadow.extract(pool.get(player));

        // With the system setting at 0 nothing plays; set to 1, the same sound id plays.
        Settings.System.putInt(context.getContentResolver(), "sound_effects_enabled", 0);
        player.playIfEnabled(context, soundId);
        assertFalse(shadow.wasResourcePlayed(R.raw.color_drag_animation));
        Settings.System.putInt(context.getContentResolver(), "sound_effects_enabled", 1);
        player.playIfEnabled(context, soundId);
        assertTrue(shadow.wasResourcePlayed(R.raw.color_drag_animation));
    }

    @Test
    public void fontSizeScaleIsCappedByLevel() {
        // At 1.1 the size stays 22 at levels 1 and 2. At 1.45 and level 2 the result is 22 / 1.45
        // × 1.1 ≈ 16.69. A size already scaled by 1.65 comes back at level 4 as 33 / 1.65 × 1.25 =
        // 25.
        assertEquals(22f, TextScaleUtil.scaleFontSize(22f, 1.1f, 1), 0.01f);
        assertEquals(22f, TextScaleUtil.scaleFontSize(22f, 1.1f, 2), 0.01f);
        assertEquals(22f / 1.45f * 1.1f, TextScaleUtil.scaleFontSize(22f, 1.45f, 2), 0.01f);
        assertEquals(20f * 1.25f, TextScaleUtil.scaleFontSize(20f * 1.65f, 1.65f, 4), 0.01f);
    }
}
