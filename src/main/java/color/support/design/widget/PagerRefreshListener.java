/*
 * Watches a ViewPager swapping its adapter and, only after markDirty has been called, hands the
 * new adapter to the tab layout. The flag is never cleared here, so once set, every later swap is
 * followed.
 */
package color.support.design.widget;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

final class PagerRefreshListener implements ViewPager.OnAdapterChangeListener {
    private boolean dirty;
    final ColorTabLayout tabLayout;

    PagerRefreshListener(ColorTabLayout colorTabLayout) {
        this.tabLayout = colorTabLayout;
    }

    final void markDirty() {
        this.dirty = true;
    }

    /**
     * Once marked, the tabs follow the pager to its new adapter.
     */
    @Override
    public final void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        if (this.dirty) {
            this.tabLayout.setPagerAdapter(newAdapter);
        }
    }
}
