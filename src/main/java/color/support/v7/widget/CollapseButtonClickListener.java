package color.support.v7.widget;

import android.view.View;

/**
 * Collapses the expanded action view when its collapse button is tapped.
 */
final class CollapseButtonClickListener implements View.OnClickListener {
    final Toolbar toolbar;

    CollapseButtonClickListener(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void onClick(View v) {
        toolbar.collapseActionView();
    }
}
