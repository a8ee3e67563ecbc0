/*
 * Forwards ViewPager page events to a ColorTabLayout held only weakly, so the listener does not
 * keep the layout alive; once the layout is collected, events are ignored. It keeps the current
 * and previous scroll state, where 0, 1 and 2 are the pager's idle, dragging and settling states.
 */
package color.support.design.widget;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    private final WeakReference tabLayoutRef;
    private int previousState;
    private int scrollState;

    public TabPageChangeListener(ColorTabLayout colorTabLayout) {
        this.tabLayoutRef = new WeakReference(colorTabLayout);
    }

    @Override
    public final void onPageScrollStateChanged(int newState) {
        this.previousState = this.scrollState;
        this.scrollState = newState;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ColorTabLayout colorTabLayout = (ColorTabLayout) this.tabLayoutRef.get();
        if (colorTabLayout != null) {
            // The fourth argument is true unless idle; the third is false only when settling after
            // anything but dragging.
            colorTabLayout.setScrollPosition(position, positionOffset, this.scrollState != 2 || this.previousState == 1, this.scrollState != 0);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        ColorTabLayout colorTabLayout = (ColorTabLayout) this.tabLayoutRef.get();
        if (colorTabLayout != null && colorTabLayout.getSelectedTabPosition() != position && position < colorTabLayout.getTabCount()) {
            // The indicator moves with the selection only when idle, or when settling straight
            // from idle as a programmatic page change does.
            boolean updateIndicator = this.scrollState == 0 || (this.scrollState == 2 && this.previousState == 0);
            colorTabLayout.selectTab(colorTabLayout.getTabAt(position), updateIndicator);
        }
    }

    /**
     * Returns both states to idle.
     */
    final void resetState() {
        this.scrollState = 0;
        this.previousState = 0;
    }
}
