/*
 * Rebuilds the tab layout's tabs from its pager adapter whenever the adapter reports its data
 * changed or invalidated, treating both events alike.
 */
package color.support.design.widget;

import android.database.DataSetObserver;

final class PagerDataSetObserver extends DataSetObserver {
    final ColorTabLayout tabLayout;

    PagerDataSetObserver(ColorTabLayout colorTabLayout) {
        this.tabLayout = colorTabLayout;
    }

    @Override
    public final void onChanged() {
        this.tabLayout.populateFromPagerAdapter();
    }

    @Override
    public final void onInvalidated() {
        this.tabLayout.populateFromPagerAdapter();
    }
}
