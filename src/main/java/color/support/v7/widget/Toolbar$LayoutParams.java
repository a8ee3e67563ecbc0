package color.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

/**
 * Toolbar layout params. viewType 0 marks views laid out by gravity, 1 views the toolbar places
 * itself, and 2 the collapse button.
 */
public class Toolbar$LayoutParams extends androidx.appcompat.widget.Toolbar.LayoutParams {
    int viewType = 0;
    /**
     * Set only by Toolbar.addSystemView. The copy constructor does not carry it over.
     */
    boolean isFromSystem = false;

    public Toolbar$LayoutParams(int width, int height) {
        super(width, height);
        // START | CENTER_VERTICAL by default.
        this.gravity = 8388627;
    }

    public Toolbar$LayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar$LayoutParams(Toolbar$LayoutParams source) {
        super((androidx.appcompat.widget.Toolbar.LayoutParams) source);
        // Keeps viewType, so a converted toolbar child stays in the same layout group.
        this.viewType = source.viewType;
    }

    public Toolbar$LayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public Toolbar$LayoutParams(ActionBar.LayoutParams source) {
        super(source);
    }

    public Toolbar$LayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
        // Margins are copied explicitly from the source params.
        copyMargins(source);
    }

    final void copyMargins(ViewGroup.MarginLayoutParams margins) {
        this.leftMargin = margins.leftMargin;
        this.topMargin = margins.topMargin;
        this.rightMargin = margins.rightMargin;
        this.bottomMargin = margins.bottomMargin;
    }
}
