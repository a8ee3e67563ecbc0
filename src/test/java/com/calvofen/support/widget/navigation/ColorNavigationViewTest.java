/*
 * Robolectric tests for the bottom navigation view built from the navigation_items menu resource.
 * They cover how the items are laid out side by side, which item is selected at first and after a
 * click, the label colours that follow the selection, and the size and position of item badges. A
 * tab-type view and a tool menu view built straight in code are also checked. The at helper adds
 * up view offsets to compare badge and icon corners in the item's own frame.
 */
package com.calvofen.support.widget.navigation;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.draw;
import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorNavigationViewTest {
    /**
     * Selected labels are expected in the theme colour and unselected ones in this translucent
     * grey.
     */
    private static final int THEME = Color.parseColor("#FF2F6FD6");
    private static final int GREY = Color.parseColor("#8A000000");

    /** Where the view's top left corner sits in the item. */
    private static float[] at(View view, View item) {
        float x = 0;
        float y = 0;
        // It adds each ancestor's x and y, which include translation, until it reaches item. The
        // view must lie inside item, or the walk runs past the root.
        for (View v = view; v != item; v = (View) v.getParent()) {
            x += v.getX();
            y += v.getY();
        }
        return new float[] {x, y};
    }

    @Test
    public void menuItemsAreLaidOutSelectedOnClickAndBadged() throws Exception {
        ColorNavigationView navigation = inflate(context(), ColorNavigationView.class.getName(),
                R.attr.menu, "@menu/navigation_items", R.attr.badgeCount, "5", R.attr.badgePosition, "2");
        layout(navigation, 600, 300);
        ColorNavigationMenuView menuView = navigation.menuView;
        // The menu resource gives three items, laid out so that each starts where the previous one
        // ends, with the last inside the 600 px width.
        assertEquals(3, menuView.getChildCount());
        ColorNavigationItemView home = (ColorNavigationItemView) menuView.getChildAt(0);
        ColorNavigationItemView search = (ColorNavigationItemView) menuView.getChildAt(1);
        assertEquals("Search", search.labelView.getText().toString());
        assertEquals(home.getRight(), search.getLeft());
        assertTrue(menuView.getChildAt(2).getRight() <= 600);
        // With no click yet, the first item is selected.
        assertEquals(R.id.navigation_home, navigation.getSelectedItemId());

        View badge = home.findViewById(R.id.navigation_item_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A one-digit count is a pill as wide as the hint style's one-digit width, 16dp.
        assertEquals(Math.round(16 * context().getResources().getDisplayMetrics().density), badge.getWidth());

        // The badge is centred on the icon's top end corner.
        draw(navigation);
        View icon = home.findViewById(R.id.navigation_item_icon);
        // The badge's horizontal centre sits on the icon's right edge, and its vertical centre on
        // the icon's top. The halving is integer division, for example 16 px gives 8.
        assertEquals(at(icon, home)[0] + icon.getWidth(), at(badge, home)[0] + badge.getWidth() / 2, 0f);
        assertEquals(at(icon, home)[1], at(badge, home)[1] + badge.getHeight() / 2, 0f);

        // The selected item's label shows in the theme colour, the others in grey.
        assertEquals(THEME, home.labelView.getCurrentTextColor());
        assertEquals(GREY, search.labelView.getCurrentTextColor());
        // Clicking Search moves the selection, and the two labels swap colours.
        search.performClick();
        assertEquals(R.id.navigation_search, navigation.getSelectedItemId());
        assertEquals(THEME, search.labelView.getCurrentTextColor());
        assertEquals(GREY, home.labelView.getCurrentTextColor());
    }

    @Test
    public void tabStyleSplitsTheWidthUnderADividerAndShowsADot() throws Exception {
        ColorNavigationView navigation = inflate(context(), ColorNavigationView.class.getName(),
                R.attr.menu, "@menu/navigation_items", R.attr.navigationType, "1", R.attr.badgePosition, "1");
        layout(navigation, 600, 300);
        ColorNavigationMenuView menuView = navigation.menuView;
        // Navigation type 1 swaps in the tab menu view, and the navigation view then holds two
        // children.
        assertTrue(menuView instanceof ColorTabNavigationMenuView);
        assertEquals(2, navigation.getChildCount());
        // From the first item's left to the last item's right the items cover the full 600 px.
        assertEquals(600, menuView.getChildAt(2).getRight() - menuView.getChildAt(0).getLeft());
        View dot = menuView.getChildAt(0).findViewById(R.id.navigation_item_badge);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // With this badge position, the badge is a 6 dp dot.
        assertEquals(Math.round(6 * context().getResources().getDisplayMetrics().density), dot.getWidth());
    }

    @Test
    public void toolMenuViewBuiltWithAStyleLaysOutItsItems() throws Exception {
        // Built with no attribute set, the tool menu view is given the menu through initialize
        // before buildMenuItems creates its item views. The item height is then set and the view
        // laid out at 600 × 100.
        ColorToolNavigationMenuView menuView = new ColorToolNavigationMenuView(context(), null, 0);
        NavigationMenu menu = new NavigationMenu(context());
        new SupportMenuInflater(context()).inflate(R.menu.navigation_items, menu);
        menuView.initialize(menu);
        menuView.buildMenuItems();
        menuView.setItemHeight(100);
        layout(menuView, 600, 100);
        assertEquals(3, menuView.getChildCount());
        assertTrue(menuView.getChildAt(2).getRight() <= 600);
    }
}
