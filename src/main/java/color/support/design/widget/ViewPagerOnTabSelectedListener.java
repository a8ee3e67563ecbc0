package color.support.design.widget;

import androidx.viewpager.widget.ViewPager;

/**
 * A {@link OnTabSelectedListener} class which contains the necessary calls back to the
 * provided {@link ViewPager} so that the tab position is kept in sync.
 */
public final class ViewPagerOnTabSelectedListener implements OnTabSelectedListener {
    private final ViewPager viewPager;

    public ViewPagerOnTabSelectedListener(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public final void onTabSelected(Tab tab) {
        // The tab position is used directly as the page index. false switches the page without a
        // smooth scroll.
        viewPager.setCurrentItem(tab.getPosition(), false);
    }
}
