package color.support.design.widget;

import androidx.viewpager.widget.m;

final class PagerRefreshListener implements m {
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
