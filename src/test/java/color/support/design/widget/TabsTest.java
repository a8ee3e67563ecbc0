/*
 * Checks three tab widgets against a three-page ViewPager by drawing them into bitmaps and reading
 * single pixels, which the native graphics mode makes possible. setUp builds a fresh pager for
 * each test. Each test builds its tabs, joins them to the pager and calls show, which places the
 * tabs above the pager and idles the main looper so layout has run. indicatorUnder, text and the
 * pixel reads depend on that layout, so they must come after show. Selection is driven from both
 * sides, by moving the pager and by clicking a tab, with another idle before each check.
 */
package color.support.design.widget;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.inflate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import color.support.v7.R;
import com.calvofen.support.widget.ColorScrollingTabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {
    /**
     * The colour the tests expect for the indicator and the selected text; an indicator pixel must
     * equal it exactly.
     */
    private static final int THEME = Color.parseColor("#FF2F6FD6");
    private static final String[] TITLES = {"One", "Two", "Three"};

    private Activity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        // A real, resumed activity, so setContentView in show attaches the views to a window and
        // they get laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new ViewPager(activity);
        // Three pages titled from TITLES; setupWithViewPager takes the tab text from getPageTitle,
        // so tab i reads TITLES[i].
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return TITLES.length; }
            public CharSequence getPageTitle(int position) { return TITLES[position]; }
            public boolean isViewFromObject(View view, Object page) { return view == page; }
            public void destroyItem(ViewGroup container, int position, Object page) { container.removeView((View) page); }
            // Each page is a bare TextView added to the container and returned as its own key,
            // which isViewFromObject matches by identity.
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }
        });
    }

    /** The tabs above the 300 px wide pager, filling an activity. */
    private void show(View tabs, int tabsHeight) {
        // Both children are 300 px wide, so the tab widths and the fake drag distance below are
        // measured against 300.
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(tabs, new LinearLayout.LayoutParams(300, tabsHeight));
        column.addView(pager, new LinearLayout.LayoutParams(300, 200));
        activity.setContentView(column);
        // Advancing the clock a second runs the posted layout work and lets any running animation
        // end before pixels are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Needs a laid-out view; a zero width or height makes createBitmap throw.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Reads package-private fields of the layout and the tab view; the cast fails if a strip child
     * is not a ColorTabView.
     */
    private static TextView text(ColorTabLayout tabs, int index) {
        return ((ColorTabView) tabs.tabStrip.getChildAt(index)).customTextView;
    }

    /** Whether the indicator is drawn under the middle of the tab's text. */
    private static boolean indicatorUnder(ColorTabLayout tabs, int index) {
        View tab = tabs.tabStrip.getChildAt(index);
        // Samples the bottom row of the whole layout at the tab's horizontal centre, redrawing on
        // every call so it reflects the latest selection.
        return draw(tabs).getPixel(tab.getLeft() + tab.getWidth() / 2, tabs.getHeight() - 1) == THEME;
    }

    @Test
    public void tabLayoutFollowsThePagerBothWaysAndShowsABadgeCount() throws Exception {
        // The tabTextColor attribute sets the unselected text colour that is checked further down.
        ColorTabLayout tabs = inflate(context(), ColorTabLayout.class.getName(), R.attr.tabTextColor, "#FF804020");
        tabs.setupWithViewPager(pager);
        // Set before show; the badge checks that follow expect it on tab 0.
        tabs.getTabAt(0).setFlags(2).setCustomLayoutRes(5);
        show(tabs, 56);
        // Tab order follows page order, so the third tab reads the third title.
        assertEquals("Three", text(tabs, 2).getText().toString());
        assertTrue(indicatorUnder(tabs, 0));

        // A count badge, red with the count in white, centred on the tab's top end corner.
        View first = tabs.tabStrip.getChildAt(0);
        int badgeX = first.getRight() - 4 + 8;
        Bitmap bitmap = draw(tabs);
        // Six pixels below the tab's top at badgeX must be exactly the badge red.
        assertEquals(Color.parseColor("#FFE53935"), bitmap.getPixel(badgeX, first.getTop() + 6));
        // Counts light pixels in an 8 by 10 window around badgeX and the tab's top edge. The badge
        // red has a green of 0x39, so any pixel there with green above 0xC0 comes from the light
        // count drawn over it.
        int light = 0;
        for (int x = badgeX - 4; x < badgeX + 4; x++) {
            for (int y = first.getTop() - 5; y < first.getTop() + 5; y++) {
                light += Color.green(bitmap.getPixel(x, y)) > 0xC0 ? 1 : 0;
            }
        }
        assertTrue(light > 0);

        // Moves the pager without animation; the idle lets the tabs react before the selection is
        // checked.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertTrue(indicatorUnder(tabs, 2));
        assertFalse(indicatorUnder(tabs, 0));
        // The selected tab's text takes THEME, while the others keep the colour from the
        // attribute.
        assertEquals(THEME, text(tabs, 2).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF804020"), text(tabs, 0).getCurrentTextColor());

        ((View) text(tabs, 1).getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(indicatorUnder(tabs, 1));
        // Only the clicked tab's text is in the selected state; the previous tab's state is
        // cleared.
        assertTrue(text(tabs, 1).isSelected());
        assertFalse(text(tabs, 2).isSelected());
    }

    @Test
    public void aTabLeftByATapLooksLikeTheOthersAndABadgeShowsWhole() throws Exception {
        // No colour attribute here, so the unselected tabs use the theme's default colour.
        ColorTabLayout tabs = inflate(context(), ColorTabLayout.class.getName());
        tabs.setupWithViewPager(pager);
        tabs.getTabAt(1).setFlags(2).setCustomLayoutRes(5);
        // With a wrapped height the layout sizes itself, so a badge reaching above its top would
        // be cut off.
        show(tabs, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((View) text(tabs, 1).getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tab 0 was selected before the tap; afterwards it must match tab 2, which was never
        // selected.
        assertEquals(text(tabs, 2).getCurrentTextColor(), text(tabs, 0).getCurrentTextColor());

        // The badge, centred on the tab's top edge, is inside the layout, its top row red.
        Bitmap bitmap = draw(tabs);
        // badgeRect is read after draw, in the layout's coordinates; a top of at least 0 puts the
        // whole badge inside.
        assertTrue(tabs.badgeRect.top >= 0);
        assertEquals(Color.parseColor("#FFE53935"), bitmap.getPixel((int) tabs.badgeRect.centerX(), (int) tabs.badgeRect.top + 2));
    }

    @Test
    public void scrollingTabViewMovesItsIndicatorWithThePager() throws Exception {
        // The scrolling tab view takes plain titles and listens to the pager itself, instead of
        // being set up from it.
        ColorScrollingTabView tabs = inflate(context(), ColorScrollingTabView.class.getName());
        for (String title : TITLES) {
            tabs.addTab(title);
        }
        pager.addOnPageChangeListener(tabs);
        show(tabs, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Three equal tabs between 16 px paddings: 89 px each.
        int y = tabs.getHeight() - 1;
        // Pixel 104 is the last of the first tab (16 + 89 - 1) and 105 the first of the second, so
        // the indicator covers just the selected tab.
        assertEquals(THEME, draw(tabs).getPixel(16 + 88, y));
        assertNotEquals(THEME, draw(tabs).getPixel(16 + 89, y));

        // Half a page along, the indicator spans from the middle of the first tab to that of the second.
        pager.beginFakeDrag();
        // Dragging 150 px left on the 300 px pager moves half a page, an offset of 0.5 towards
        // page 1.
        pager.fakeDragBy(-150);
        Bitmap bitmap = draw(tabs);
        // With 89 px tabs, tab 0's middle is near 16 + 44 and tab 1's near 16 + 89 + 44. The
        // indicator must therefore start between pixels 59 and 61 and end between 148 and 150.
        assertNotEquals(THEME, bitmap.getPixel(16 + 43, y));
        assertEquals(THEME, bitmap.getPixel(16 + 45, y));
        assertEquals(THEME, bitmap.getPixel(16 + 89 + 43, y));
        assertNotEquals(THEME, bitmap.getPixel(16 + 89 + 45, y));
        // Ends the drag so the pager settles before the direct jump below.
        pager.endFakeDrag();

        pager.setCurrentItem(2, false);
        // The view's first child holds the tabs in order, and the third must now be selected.
        assertTrue(((ViewGroup) tabs.getChildAt(0)).getChildAt(2).isSelected());
        // 16 + 2 × 89 + 44 = 238 is the middle of the third tab, which is now under the indicator.
        assertEquals(THEME, draw(tabs).getPixel(16 + 2 * 89 + 44, y));
    }
}
