package color.support.design.widget;

import androidx.viewpager.widget.ViewPager;

final class PagerRefreshListener implements ViewPager.OnAdapterChangeListener {
    private boolean dirty;
    final ColorTabLayout tabLayout;

    PagerRefreshListener(ColorTabLayout colorTabLayout) {
        this.tabLayout = colorTabLayout;
    }

    /**
     * Only sets the flag; nothing in this class clears it.
     */
    final void markDirty() {
        this.dirty = true;
    }
}
