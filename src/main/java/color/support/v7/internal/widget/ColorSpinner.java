/*
 * Spinner that, in spinner mode 1 (the drop-down popup), draws a rotatable arrow drawable beside
 * the selected item's text and reserves room for it. measureContentWidth measures the selected
 * item, stores contentWidth and sets needsMeasure; the next onMeasure then widens the measured
 * size by the arrow and sets the arrow's bounds, and dispatchDraw paints it over the children.
 * onLayout styles the android.R.id.text1 view with the tint color, medium font and fixed text
 * size. The drop-down popup and its listeners share package fields with this class, such as
 * arrowDrawable, animatorSet, animateSelection and animationListener, and turn the arrow by
 * setting its level.
 */
package color.support.v7.internal.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ViewUtils;
import androidx.core.view.animation.PathInterpolatorCompat;

import color.support.v7.R;
import com.calvofen.support.util.TextScaleUtil;
import com.calvofen.support.util.ThemeColorUtil;
import com.calvofen.support.widget.SpinnerControl;
import com.calvofen.support.widget.SpinnerPopupCallback;

public class ColorSpinner extends ColorBaseSpinner implements SpinnerControl {
    /**
     * Cubic Bézier easing from (0,0) to (1,1) with control points (0.133,0) and (0.3,1); the enter
     * and exit interpolators are this same instance.
     */
    private static final Interpolator INTERPOLATOR_STANDARD = PathInterpolatorCompat.create(0.133f,
            0.0f, 0.3f, 1.0f);
    static final Interpolator INTERPOLATOR_ENTER = INTERPOLATOR_STANDARD;
    private static final Interpolator INTERPOLATOR_EXIT = INTERPOLATOR_STANDARD;
    static final Interpolator INTERPOLATOR_DECELERATE = PathInterpolatorCompat.create(0.15f,
            0.0f, 0.0f, 1.0f);
    static final Interpolator INTERPOLATOR_ACCELERATE = PathInterpolatorCompat.create(0.33f,
            0.0f, 0.66f, 1.0f);

    private final Rect padding = new Rect();

    /**
     * Read only in mode 1, where it is a layout dimension such as WRAP_CONTENT (-2); in other
     * modes it stays 0.
     */
    int dropDownHeight;
    /**
     * Non-null only in mode 1 when the style supplies a drawable; the cast throws
     * ClassCastException if that drawable is not a RotateDrawable.
     */
    RotateDrawable arrowDrawable;
    private TextView selectedView;
    /**
     * Width of the selected item view alone, without background padding; written by
     * measureContentWidth and read by onMeasure.
     */
    private int contentWidth;
    /* package */ boolean restoring;
    SpinnerListener animationListener;
    private float textSizePx;
    private ColorStateList textColor;
    /**
     * The constructor sets this and disabledTint from the same default color, so by default the
     * arrow has the same tint whether or not the view is enabled.
     */
    private int enabledTint;
    private int disabledTint;
    /**
     * Set by measureContentWidth and cleared by onMeasure, so the arrow sizing runs once for each
     * content measurement.
     */
    private boolean needsMeasure;
    /** When false, {@link #performLayout()} does nothing. */
    boolean layoutReady;
    /**
     * Gap added beside the arrow; the -2 start value is replaced in mode 1 and is read only where
     * arrowDrawable is non-null.
     */
    private int arrowPadding;
    /* package */ boolean animateSelection;
    /* package */ boolean detached;

    /* package */
    AnimatorSet animatorSet;
    /* package */ SpinnerPopupCallback popup;

    public ColorSpinner(Context context, AttributeSet attrSet) {
        this(context, attrSet, R.attr.colorSpinnerStyle);
    }

    /**
     * The field values set first are defaults; the text color and tints are overwritten below from
     * the theme.
     */
    public ColorSpinner(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        animatorSet = null;
        arrowDrawable = null;
        restoring = false;
        needsMeasure = false;
        layoutReady = true;
        animateSelection = true;
        detached = false;
        dropDownHeight = 0;
        arrowPadding = -2;
        popup = null;
        textSizePx = 0.0f;
        textColor = ColorStateList.valueOf(0xff000000);
        enabledTint = 0xff000000;
        disabledTint = 0xff000000;
        TypedArray ta = context.obtainStyledAttributes(attrSet, R.styleable.ColorSpinner,
                defStyle, 0);
        // mode 1 uses the drop-down popup
        int mode = ta.getInt(R.styleable.ColorSpinner_spinnerMode, 0);
        // Drop-down attributes are read only in mode 1; in any other mode arrowDrawable stays
        // null, so the code that sizes, tints and draws the arrow does nothing.
        if (mode == 1) {
            // dropDownHeight will default to -2 (wrap content)
            dropDownHeight =
                    ta.getLayoutDimension(R.styleable.ColorSpinner_dropDownHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
            arrowDrawable = (RotateDrawable) ta.getDrawable(
                    R.styleable.ColorSpinner_arrowDrawable);
            arrowPadding = ta.getDimensionPixelSize(
                    R.styleable.ColorSpinner_arrowPadding, 0);
            ((SpinnerDropdownPopup) delegate).applyBackground();
        }
        // Recycled only after every attribute read, since a recycled TypedArray must not be used
        // again.
        ta.recycle();

        textSizePx = getResources().getDimensionPixelSize(
                R.dimen.color_spinner_text_size);
        // The theme tint attribute resolves to one color, which serves as the text color and as
        // both arrow tints.
        ColorStateList iconTint = ColorStateList.valueOf(
                ThemeColorUtil.resolveThemeColor(context, R.attr.colorSpinnerTint));
        textColor = iconTint;
        enabledTint = iconTint.getDefaultColor();
        disabledTint = iconTint.getDefaultColor();

        spinnerAdapter = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first, so getMeasuredHeight below already holds a floor for the
        // final height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This only runs after measureContentWidth has set needsMeasure. Width is the view's
        // padding, the content, the arrow and its padding, for example 0 + 120 + 24 + 8 = 152,
        // within what the width spec allows.
        if ((null != arrowDrawable) && needsMeasure) {
            int width = arrowDrawable.getIntrinsicWidth();
            int height = arrowDrawable.getIntrinsicHeight();
            // resolveSize keeps the sum in UNSPECIFIED mode, caps it at the spec size in AT_MOST
            // and uses the spec size in EXACTLY.
            int measuredWidth = resolveSize(getPaddingLeft() + contentWidth + width + arrowPadding
                    + getPaddingRight(), widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Unless the height is exact, the selected view is measured and the taller of it and
            // the base result is kept.
            if ((heightMode != MeasureSpec.EXACTLY) && (null != selectedView)) {
                measureChild(selectedView, widthMeasureSpec, heightMeasureSpec);
                measuredHeight = Math.max(selectedView.getMeasuredHeight(), getMeasuredHeight());
            }
            setMeasuredDimension(measuredWidth, measuredHeight);

            // In LTR the arrow sits against the right padding, in RTL against the left padding,
            // and in both it is centered vertically within the padded area: height 48, arrow 24,
            // paddings 4 and 4 give top = 4 + (48 - 24 - 8) / 2 = 12.
            int left, right;
            boolean isLayoutLtr = !ViewUtils.isLayoutRtl(this);
            if (isLayoutLtr) {
                left = getMeasuredWidth() - width - getPaddingRight();
            } else {
                left = getPaddingLeft();
            }
            int top = getPaddingTop() + (getMeasuredHeight() - height -
                    getPaddingTop() - getPaddingBottom()) / 2;
            if (isLayoutLtr) {
                right = left + width;
            } else {
                right = left + width;
            }
            int bottom = top + height;
            arrowDrawable.setBounds(left, top, right, bottom);
            needsMeasure = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Lets performLayout call through to the base layout again.
        layoutReady = true;
        // The styling is applied on every layout pass, so whatever text1 view is present at that
        // time gets the color, font and size.
        TextView v = findViewById(android.R.id.text1);
        if (null != v) {
            v.setTextColor(textColor);
            if (null != arrowDrawable) {
                updateArrowTint();
            }
            if (null != v.getPaint()) {
                TextScaleUtil.setMediumFont(v);
                selectedView = v;
                updateTextSize();
            }
        }
    }

    @Override
    final void layoutChild(int selectedPosition, boolean animate) {
        // The trailing side of tempRect (right in LTR, left in RTL) is grown by the arrow's
        // minimum width plus arrowPadding so the base layout keeps the child clear of the arrow;
        // for example, 24 + 8 adds 32, and the same 32 is taken off after super so tempRect
        // returns to its earlier value.
        int childRightEdge = 0;
        if ((null != tempRect) && (null != arrowDrawable)) {
            childRightEdge = arrowPadding + arrowDrawable.getMinimumWidth();
            if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                tempRect.left += childRightEdge;
            } else {
                tempRect.right += childRightEdge;
            }
        }
        super.layoutChild(selectedPosition, animate);
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            tempRect.left -= childRightEdge;
        } else {
            tempRect.right -= childRightEdge;
        }
    }

    /**
     * Sets the fixed pixel size, truncated to an int; below API 21 a size change also posts a
     * SpinnerLayoutRunnable to run after the current message.
     */
    private void updateTextSize() {
        if (null == selectedView) {
            return;
        }
        float currentTextSize = selectedView.getTextSize();
        selectedView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) textSizePx);
        if (Build.VERSION.SDK_INT < 21 && currentTextSize != textSizePx) {
            post(new SpinnerLayoutRunnable(this));
        }
    }

    /**
     * SRC_IN replaces the arrow's color with the tint while keeping the drawable's own alpha.
     */
    private void updateArrowTint() {
        int tintColor;
        if (isEnabled()) {
            tintColor = enabledTint;
        } else {
            tintColor = disabledTint;
        }
        arrowDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
    }

    /** Turns the arrow with the drop-down: 0 is closed, 1 is open. */
    final void setAnimationFraction(float fraction) {
        if (null != arrowDrawable) {
            arrowDrawable.setLevel((int) (10000.0f * fraction));
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (null != selectedView) {
            selectedView.setEnabled(enabled);
        }
        if (null != arrowDrawable) {
            updateArrowTint();
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // detached is set before end() because end() runs the animators' end listeners at once,
        // and they then see the view as detached.
        detached = true;
        if (null != animatorSet) {
            animatorSet.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        // Marked before super so code run while the base class restores state can see that a
        // restore is in progress.
        restoring = true;
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The arrow is drawn after the children so it is painted on top of them.
        super.dispatchDraw(canvas);
        if (null != arrowDrawable) {
            arrowDrawable.draw(canvas);
        }
    }

    @Override
    final int measureContentWidth(SpinnerAdapter adapter, Drawable background) {
        // Set even when the adapter is null, so the next onMeasure still sizes and places the
        // arrow, using the last stored contentWidth.
        needsMeasure = true;
        if (adapter == null) {
            return 0;
        }
        int width = 0;
        final int selectedPos = selectedPosition;
        // A selection outside 0 to count - 1, such as -1 for no selection, falls back to the base
        // measurement, and contentWidth keeps its old value.
        if ((selectedPos < 0) || (selectedPos >= adapter.getCount())) {
            width = super.measureContentWidth(adapter, background);
        } else {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // The arrow's share is taken off the available width before the item is measured: spec
            // size 200 with a 24-pixel arrow and padding 8 leaves 168; if nothing would remain,
            // the original spec is used.
            int otherWidth = (null == arrowDrawable) ? 0 : arrowDrawable.getMinimumWidth() + arrowPadding;
            int measureSpecSize = MeasureSpec.getSize(widthMeasureSpec) - otherWidth;
            int maxWidth_ = (measureSpecSize > 0) ?
                    MeasureSpec.makeMeasureSpec(measureSpecSize, widthMode) : widthMeasureSpec;
            int maxHeight_ = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

            adapter.getItemViewType(selectedPos);
            // Passing null as convertView makes the adapter build a new view for each measurement.
            View view = adapter.getView(selectedPos, null,
                    this);
            if (view instanceof TextView) {
                selectedView = (TextView) view;
                TextScaleUtil.setMediumFont(selectedView);
                updateTextSize();
            }

            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(maxWidth_, maxHeight_);
            width = view.getMeasuredWidth();
            // contentWidth keeps the item width alone, while the returned width also includes the
            // background's left and right padding.
            contentWidth = width;
            if (background != null) {
                background.getPadding(padding);
                width += padding.left + padding.right;
            }
        }
        return width;
    }

    @Override
    final SpinnerDelegate createDropDownPopup(Context context, AttributeSet attrs, int defStyle) {
        return new SpinnerDropdownPopup(this, context, attrs, defStyle);
    }

    @Override
    final void performLayout() {
        // While layoutReady is false, layout requests are dropped; onLayout sets it back to true.
        if (layoutReady) {
            super.performLayout();
        }
    }

    @Override
    public final void setSelection(int position) {
        // While the drop-down popup is showing and selection is animated, the position is only
        // stored in the popup's pendingPosition and is not applied here.
        if (!animateSelection || (null == delegate)
                || !delegate.isShowing()
                || !(delegate instanceof SpinnerDropdownPopup)) {
            super.setSelection(position);
        } else {
            SpinnerDropdownPopup dropdown_ = (SpinnerDropdownPopup) delegate;
            dropdown_.pendingPosition = position;
        }
    }
}
