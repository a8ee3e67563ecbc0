/*
 * Bounds setters only store rectangles. recalculate turns bounds, gravity, size, typeface and text
 * into the two anchor points that draw blends, so it must run after new bounds. The single
 * TextPaint is shared, and every measuring or drawing path sets the size it needs first instead of
 * relying on what the last call left. Colours come from the state last passed to setState, or from
 * the view's drawable state while none has been set.
 */
package com.calvofen.support.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Places and draws the floating label of a text field. At expansion fraction 0 the label lies in
 * the expanded bounds at the expanded size, where the hint would be; at 1 it lies in the collapsed
 * bounds at the collapsed size, above the text. In between, place, size and colour are blended.
 */
final class BoxStyleConfig {
    private final View view;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect collapsedBounds = new Rect();
    private final Rect expandedBounds = new Rect();
    private final PointF collapsedPosition = new PointF();
    private final PointF expandedPosition = new PointF();
    /**
     * Either interpolator may stay null; interpolate then passes the raw fraction on, giving
     * linear movement.
     */
    private Interpolator textSizeInterpolator;
    private Interpolator positionInterpolator;
    private int collapsedTextGravity = Gravity.TOP | Gravity.START;
    private int expandedTextGravity = Gravity.CENTER_VERTICAL | Gravity.START;
    /**
     * Sizes go straight to TextPaint.setTextSize, so they are in pixels.
     */
    private float collapsedTextSize = 15.0f;
    private float expandedTextSize = 15.0f;
    private ColorStateList collapsedTextColor = ColorStateList.valueOf(Color.GRAY);
    private ColorStateList expandedTextColor = ColorStateList.valueOf(Color.GRAY);
    private Typeface typeface;
    private CharSequence text;
    /**
     * Null until setState runs; colorFor then reads the view's current drawable state.
     */
    private int[] state;
    private float expansionFraction;

    BoxStyleConfig(View view) {
        this.view = view;
    }

    /**
     * Interpolators are read only in draw, so no recalculate is needed; the change shows at the
     * next draw.
     */
    void setTextSizeInterpolator(Interpolator interpolator) {
        this.textSizeInterpolator = interpolator;
    }

    void setPositionInterpolator(Interpolator interpolator) {
        this.positionInterpolator = interpolator;
    }

    void setCollapsedTextGravity(int gravity) {
        this.collapsedTextGravity = gravity;
        recalculate();
    }

    void setExpandedTextGravity(int gravity) {
        this.expandedTextGravity = gravity;
        recalculate();
    }

    /** A size of 0 or a null colour keeps the current one. */
    void setCollapsedTextStyle(int textSize, ColorStateList color) {
        // A negative size is skipped as well; recalculate runs even when nothing changed.
        if (textSize > 0) {
            this.collapsedTextSize = textSize;
        }
        if (color != null) {
            this.collapsedTextColor = color;
        }
        recalculate();
    }

    /** stateFlag 0 sets the colours of the expanded label, any other value those of the collapsed one. */
    void setStateTextColor(int stateFlag, ColorStateList colors) {
        if (stateFlag == 0) {
            setExpandedTextColor(colors);
        } else {
            setCollapsedTextColor(colors);
        }
    }

    void setCollapsedTextColor(ColorStateList colors) {
        // Colour does not move the label, so an invalidate is enough here and recalculate is not
        // needed.
        this.collapsedTextColor = colors;
        this.view.invalidate();
    }

    void setExpandedTextColor(ColorStateList colors) {
        this.expandedTextColor = colors;
        this.view.invalidate();
    }

    ColorStateList getCollapsedTextColor() {
        return this.collapsedTextColor;
    }

    ColorStateList getExpandedTextColor() {
        return this.expandedTextColor;
    }

    void setCollapsedTextSize(float size) {
        this.collapsedTextSize = size;
        recalculate();
    }

    void setExpandedTextSize(float size) {
        this.expandedTextSize = size;
        recalculate();
    }

    float getCollapsedTextSize() {
        return this.collapsedTextSize;
    }

    float getExpandedTextSize() {
        return this.expandedTextSize;
    }

    void setCollapsedBounds(int left, int top, int right, int bottom) {
        // Only stores the bounds; without a later recalculate the label keeps the positions worked
        // out from the old bounds.
        this.collapsedBounds.set(left, top, right, bottom);
    }

    void setExpandedBounds(int left, int top, int right, int bottom) {
        this.expandedBounds.set(left, top, right, bottom);
    }

    Rect getCollapsedBounds() {
        return this.collapsedBounds;
    }

    Rect getExpandedBounds() {
        return this.expandedBounds;
    }

    /** The height above the baseline of the collapsed label. */
    float getCollapsedTextHeight() {
        applySize(this.collapsedTextSize);
        // Ascent is negative above the baseline, so negating it gives the height, measured at the
        // size just applied.
        return -this.paint.ascent();
    }

    float getExpandedTextHeight() {
        applySize(this.expandedTextSize);
        return -this.paint.ascent();
    }

    /** Where the collapsed label is drawn, for the box to leave a gap there. */
    void getCollapsedTextBounds(RectF rect) {
        applySize(this.collapsedTextSize);
        // Width is measured at the collapsed size just applied; x comes from the last recalculate,
        // while top is the bounds top rather than the baseline.
        rect.left = this.collapsedPosition.x;
        rect.top = this.collapsedBounds.top;
        rect.right = rect.left + measureText();
        rect.bottom = rect.top + getCollapsedTextHeight();
    }

    void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        recalculate();
    }

    Typeface getTypeface() {
        return this.typeface;
    }

    void useMediumTypeface() {
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    void setText(CharSequence text) {
        this.text = text;
        recalculate();
    }

    CharSequence getText() {
        return this.text;
    }

    void setExpansionFraction(float fraction) {
        // 1.3 becomes 1 and -0.2 becomes 0; positions come from the last recalculate, so only a
        // redraw follows.
        this.expansionFraction = Math.max(0.0f, Math.min(1.0f, fraction));
        this.view.invalidate();
    }

    float getExpansionFraction() {
        return this.expansionFraction;
    }

    /** Returns whether the label's colours change with the new drawable state. */
    boolean setState(int[] state) {
        this.state = state;
        // The array is stored whatever is returned; true means one of the colour lists is
        // stateful, so the drawn colour may change.
        return this.collapsedTextColor.isStateful() || this.expandedTextColor.isStateful();
    }

    /** Places the label in both bounds after a change of bounds, size, gravity, typeface or text. */
    void recalculate() {
        // Each end is placed with its own size on the paint, because measureText and the ascent
        // and descent in place read the shared paint.
        applySize(this.collapsedTextSize);
        place(this.collapsedBounds, this.collapsedTextGravity, this.collapsedPosition);
        applySize(this.expandedTextSize);
        place(this.expandedBounds, this.expandedTextGravity, this.expandedPosition);
        this.view.invalidate();
    }

    void draw(Canvas canvas) {
        // TextUtils.isEmpty covers both null and empty text.
        if (TextUtils.isEmpty(this.text)) {
            return;
        }
        // Position and size may follow different curves; colour below is blended on the raw
        // fraction.
        float position = interpolate(this.positionInterpolator, this.expansionFraction);
        float sizeFraction = interpolate(this.textSizeInterpolator, this.expansionFraction);
        // Example: expanded 15, collapsed 12 and a size fraction of 0.5 draw at 13.5.
        applySize(lerp(this.expandedTextSize, this.collapsedTextSize, sizeFraction));
        this.paint.setColor(blend(colorFor(this.expandedTextColor), colorFor(this.collapsedTextColor), this.expansionFraction));
        // The blended y is a baseline, since place stores baselines in both anchor points.
        canvas.drawText(this.text, 0, this.text.length(),
                lerp(this.expandedPosition.x, this.collapsedPosition.x, position),
                lerp(this.expandedPosition.y, this.collapsedPosition.y, position), this.paint);
    }

    /** Puts the label's left edge in x and its baseline in y, by gravity within the bounds. */
    private void place(Rect bounds, int gravity, PointF position) {
        float width = measureText();
        // Horizontal gravity is resolved against layout direction first, so START becomes LEFT or
        // RIGHT; left and any other value use the bounds' left edge. Centred example: bounds
        // 0..200 and a text width of 80 put x at 60.
        switch (Gravity.getAbsoluteGravity(gravity, this.view.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                position.x = bounds.exactCenterX() - width / 2.0f;
                break;
            case Gravity.RIGHT:
                position.x = bounds.right - width;
                break;
            default:
                position.x = bounds.left;
        }
        // TOP puts the ascent just under the top: top 10 and ascent -12 give a baseline of 22.
        // Centred text in bounds 0..100 with ascent -12 and descent 4 gets 50 + 4 = 54, which
        // centres the glyph box.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                position.y = bounds.top - this.paint.ascent();
                break;
            case Gravity.BOTTOM:
                position.y = bounds.bottom - this.paint.descent();
                break;
            default:
                position.y = bounds.exactCenterY() - (this.paint.ascent() + this.paint.descent()) / 2.0f;
        }
    }

    private void applySize(float size) {
        this.paint.setTextSize(size);
        // The typeface is set together with each size; a null typeface gives the paint's default.
        this.paint.setTypeface(this.typeface);
    }

    private float measureText() {
        // Null text measures 0, so place then uses only the bounds edge or centre.
        return this.text == null ? 0.0f : this.paint.measureText(this.text, 0, this.text.length());
    }

    private int colorFor(ColorStateList colors) {
        int[] drawableState = this.state != null ? this.state : this.view.getDrawableState();
        // A state the list does not match falls back to its default colour.
        return colors.getColorForState(drawableState, colors.getDefaultColor());
    }

    private static float interpolate(Interpolator interpolator, float fraction) {
        return interpolator == null ? fraction : interpolator.getInterpolation(fraction);
    }

    private static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel, alpha included, is blended and truncated: black to white at 0.5 gives
        // 127.5, cast to 127 per colour channel.
        return Color.argb((int) lerp(Color.alpha(from), Color.alpha(to), fraction),
                (int) lerp(Color.red(from), Color.red(to), fraction),
                (int) lerp(Color.green(from), Color.green(to), fraction),
                (int) lerp(Color.blue(from), Color.blue(to), fraction));
    }
}
