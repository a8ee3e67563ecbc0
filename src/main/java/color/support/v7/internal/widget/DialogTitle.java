package color.support.v7.internal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import color.support.v7.R;

/**
 * A title that wraps onto up to five lines instead of being ellipsized.
 */
public class DialogTitle extends AppCompatTextView {

    /**
     * Creates a new instance of a DialogTitle widget.
     */
    public DialogTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Creates a new instance of a DialogTitle widget.
     */
    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new instance of a DialogTitle widget.
     */
    public DialogTitle(Context context) {
        super(context);
    }


    /**
     * If the last line is ellipsized, allow up to five lines at the medium text appearance size.
     * Measuring again is needed because both the line rules and the size changed. A resolved size
     * of 0 keeps the current size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Layout layout = getLayout();
        if (layout != null) {
            final int lineCount = layout.getLineCount();
            if (lineCount > 0) {
                final int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                if (ellipsisCount > 0) {
                    setSingleLine(false);
                    setMaxLines(5);

                    // use the text size of the medium text appearance
                    final Context context = getContext();
                    final TypedArray textAppearance = context.obtainStyledAttributes(null,
                            R.styleable.TextAppearance,
                            android.R.attr.textAppearanceMedium, android.R.style.TextAppearance_Medium);
                    final int defaultSize = textAppearance.getDimensionPixelSize(
                            R.styleable.TextAppearance_android_textSize, 0);
                    if (defaultSize != 0) {
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
                    }
                    textAppearance.recycle();

                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
