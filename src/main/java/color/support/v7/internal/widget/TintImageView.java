/*
 * Image view that reads the background and src attributes itself and applies them, and loads
 * images given by resource ID through AppCompatResources.
 */
package color.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.TintTypedArray;

/**
 * Image view that applies background and src itself and loads resource images through
 * AppCompatResources.
 */
public class TintImageView extends AppCompatImageView {

    /**
     * The order of this array sets the indices read below: 0 is background and 1 is src.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.background,
            android.R.attr.src
    };

    public TintImageView(Context context) {
        this(context, null);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TintTypedArray a =
                TintTypedArray.obtainStyledAttributes(getContext(), attrs, ATTRS, defStyle,
                        0);
        // Each attribute is applied only when it has a value, so a missing src or background
        // leaves what the base constructor set.
        if (a.length() > 0) {
            if (a.hasValue(0)) {
                setBackgroundDrawable(a.getDrawable(0));
            }
            if (a.hasValue(1)) {
                setImageDrawable(a.getDrawable(1));
            }
        }
        // Recycled after both reads, since a recycled TypedArray must not be used again.
        a.recycle();
    }

    @Override
    public void setImageResource(int resId) {
        // Resource images come from AppCompatResources rather than the base class loader.
        setImageDrawable(AppCompatResources.getDrawable(getContext(), resId));
    }
}
