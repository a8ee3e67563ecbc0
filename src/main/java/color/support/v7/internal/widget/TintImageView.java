package color.support.v7.internal.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.TintTypedArray;

/**
 * Image view that applies background and src itself and loads resource images through
 * DrawableTinter.
 */
public class TintImageView extends AppCompatImageView {

    private static final int[] ATTRS = new int[]{
            android.R.attr.background,
            android.R.attr.src
    };

    private final DrawableTinter tintManager;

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
        if (a.a() > 0) {
            // Indices 0 and 1 follow the order of ATTRS: background, then src.
            if (a.hasValue(0)) {
                setBackgroundDrawable(a.a(0));
            }
            if (a.hasValue(1)) {
                setImageDrawable(a.a(1));
            }
        }
        a.recycle();

        tintManager = DrawableTinter.get(context);
    }

    @Override
    public void setImageResource(int resId) {
        // Resource images come from tintManager rather than the base class loader.
        setImageDrawable(tintManager.getDrawable(resId));
    }
}
