package com.calvofen.support.widget.navigation;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorNavigationViewTest {
    @Test
    public void menuItemsAreLaidOutSelectedOnClickAndBadged() throws Exception {
        ColorNavigationView navigation = inflate(context(), ColorNavigationView.class.getName(),
                R.attr.menu, "@menu/navigation_items", R.attr.badgeCount, "5", R.attr.badgePosition, "2");
        layout(navigation, 600, 300);
        ColorNavigationMenuView menuView = navigation.menuView;
        assertEquals(3, menuView.getChildCount());
        ColorNavigationItemView home = (ColorNavigationItemView) menuView.getChildAt(0);
        ColorNavigationItemView search = (ColorNavigationItemView) menuView.getChildAt(1);
        assertEquals("Search", search.labelView.getText().toString());
        assertEquals(home.getRight(), search.getLeft());
        assertTrue(menuView.getChildAt(2).getRight() <= 600);
        assertEquals(R.id.navigation_home, navigation.getSelectedItemId());

        View badge = home.findViewById(R.id.navigation_item_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A one-digit count is a pill as wide as the hint style's one-digit width, 16dp.
        assertEquals(Math.round(16 * context().getResources().getDisplayMetrics().density), badge.getWidth());

        search.performClick();
        assertEquals(R.id.navigation_search, navigation.getSelectedItemId());
        assertTrue(search.labelView.isSelected());
        assertFalse(home.labelView.isSelected());
    }

    @Test
    public void tabStyleSplitsTheWidthUnderADividerAndShowsADot() throws Exception {
        ColorNavigationView navigation = inflate(context(), ColorNavigationView.class.getName(),
                R.attr.menu, "@menu/navigation_items", R.attr.navigationType, "1", R.attr.badgePosition, "1");
        layout(navigation, 600, 300);
        ColorNavigationMenuView menuView = navigation.menuView;
        assertTrue(menuView instanceof ColorTabNavigationMenuView);
        assertEquals(2, navigation.getChildCount());
        assertEquals(600, menuView.getChildAt(2).getRight() - menuView.getChildAt(0).getLeft());
        View dot = menuView.getChildAt(0).findViewById(R.id.navigation_item_badge);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(Math.round(6 * context().getResources().getDisplayMetrics().density), dot.getWidth());
    }
}
