package color.support.v7.internal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import color.support.v7.R;

/**
 * A LinearLayout that draws a stroke drawable behind its children and can
 * clip itself to an outline.
 */
public class ColorAlertLinearLayout extends LinearLayout {
    private Drawable borderDrawable;

    private boolean outlineEnabled;
    private Drawable alertBackground;
    private boolean alertMode;

    private int savedPaddingLeft = 0;
    private int savedPaddingTop = 0;
    private int savedPaddingRight = 0;
    private int savedPaddingBottom = 0;

    int drawLeft, drawTop, drawRight, drawBottom; // inner drawing area
    int cornerRadius;

    /**
     * set this alert parent mode
     *
     * @param alertMode
     */
    public final void setAlertMode(boolean alertMode) {
        // When on, applies the alert background and records the padding in effect afterwards as
        // the border inset. When off, removes the background and zeroes both the real and recorded
        // padding, so the border covers the whole view.
        this.alertMode = alertMode;

        if (alertMode) {
            setBackground(alertBackground);
            savedPaddingLeft = getPaddingLeft();
            savedPaddingRight = getPaddingRight();
            savedPaddingTop = getPaddingTop();
            savedPaddingBottom = getPaddingBottom();
        } else {
            setBackground(null);
            setPadding(0, 0, 0, 0);
            savedPaddingLeft = 0;
            savedPaddingTop = 0;
            savedPaddingRight = 0;
            savedPaddingBottom = 0;
        }

        // The recorded padding reaches the border bounds only the next time onSizeChanged runs.
        requestLayout();
    }

    /**
     * set the outline enable status
     * @param enabled
     */
    public final void setOutlineEnabled(boolean enabled) {
        // Read in onSizeChanged, so a change takes effect at the next size change.
        this.outlineEnabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Border bounds are the view size minus the recorded padding. Example: 400 wide with 16
        // recorded on each side gives left 16 and right 384.
        drawLeft = savedPaddingLeft;
        drawTop = savedPaddingTop;
        drawRight = width - savedPaddingRight;
        drawBottom = height - savedPaddingBottom;

        if (outlineEnabled) {
            AlertOutlineProvider provider = new AlertOutlineProvider(this);

            setClipToOutline(true);
            setOutlineProvider(provider);
        } else {
            setClipToOutline(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn before super.dispatchDraw, so children paint over it.
        canvas.save();

        // A local, so the default stroke drawn outside alert mode keeps the configured one.
        Drawable borderDrawable;
        if (alertMode) {
            borderDrawable = this.borderDrawable;
        } else {
            borderDrawable = getContext().getDrawable(R.drawable.default_stroke);
        }

        if (borderDrawable != null) {
            borderDrawable.setBounds(drawLeft, drawTop, drawRight, drawBottom);
            borderDrawable.draw(canvas);
        }

        canvas.restore();
        super.dispatchDraw(canvas);
    }

    /**
     * Constructor
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     */
    public ColorAlertLinearLayout(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public ColorAlertLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     */
    public ColorAlertLinearLayout(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = context.getResources();
        int defaultCornerRadius = res
                .getDimensionPixelSize(R.dimen.layout_corner_radius);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ColorAlertLinearLayout, defStyleAttr, 0);
        // Falls back to layout_corner_radius when the attribute is not set.
        cornerRadius = ta.getDimensionPixelSize(
                R.styleable.ColorAlertLinearLayout_cornerRadius,
                defaultCornerRadius);

        // default alert background
        alertBackground = context.getResources().getDrawable(
                R.drawable.alert_background);

        if (ta.hasValue(R.styleable.ColorAlertLinearLayout_alertBackground)) {
            alertBackground = ta
                    .getDrawable(R.styleable.ColorAlertLinearLayout_alertBackground);
        }

        // initial stroke drawable
        borderDrawable = context.getDrawable(R.drawable.alert_stroke);

        if (ta.hasValue(R.styleable.ColorAlertLinearLayout_strokeDrawable)) {
            borderDrawable = ta.getDrawable(R.styleable.ColorAlertLinearLayout_strokeDrawable);
        }

        // Recycled only after every attribute has been read.
        ta.recycle();
    }
}
