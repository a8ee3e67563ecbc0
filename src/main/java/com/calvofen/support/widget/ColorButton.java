/*
 * Draws a filled rounded-rectangle background behind the button's text and animates it when the
 * button is pressed, focused or selected. The constructor reads the effect attributes. Only when
 * the effect attribute is on does it remove the normal background and pick interpolators and a
 * layout offset for the platform level. drawableStateChanged watches state transitions and runs
 * one of two lazily built animators, cancelling any running one first; each animator gets a
 * PressUpdateListener bound to this view. onDraw reads the brightness, inset and offset fields on
 * each frame to tint the color and size the path, then draws the text normally.
 */
package com.calvofen.support.widget;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatButton;

import color.support.v7.R;

import com.calvofen.support.util.ColorViewUtils;
import com.calvofen.support.util.RoundRectPathBuilder;
import com.calvofen.support.util.ThemeColorUtil;

/**
 * The button of color style. Set the style of outside glow for it.
 */
public class ColorButton extends AppCompatButton {
    private static String TAG = "ColorButton";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel of calculate corners.
     */
    private float cornerRadius = 21f;
    /**
     * onDraw multiplies each RGB channel by this factor; the default 1.0 leaves the color
     * unchanged.
     */
    float brightness = 1.0f;
    /**
     * onDraw grows the drawn rectangle by this many pixels on every side; at 0 the rectangle is
     * the view size minus offset.
     */
    int inset = 0;
    private Rect bounds = new Rect();
    /**
     * The fixed value of layout
     */
    private int offset;

    /**
     * When false, onDraw and drawableStateChanged skip all custom work, the theme background is
     * kept, and the other effect fields stay at their defaults.
     */
    private boolean effectEnabled;
    /// if the button has been pressed or not
    private boolean pressed;
    /// the brightness of Button when pressed
    private float pressedBrightness;
    private Interpolator pressInterpolator;
    private Interpolator releaseInterpolator;
    private ValueAnimator pressAnimator;
    private ValueAnimator releaseAnimator;
    // The distance of expanding & collapsing when pressed
    private int expandDistance;

    // The color when button is disabled.
    private int disabledColor;
    // The color of states except disabled.
    private int enabledColor;

    public ColorButton(Context context) {
        this(context, null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ColorViewUtils.setForceDarkAllowed(this, false);

        // Set outside glow effect for it
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.colorButton, defStyleAttr, 0);
        effectEnabled = typedArray.getBoolean(R.styleable.colorButton_colorButtonEffect, false);
        if (effectEnabled) {
            // The result is half the attribute value, rounded: the default 8 px gives 8 / 2 + 0.5
            // = 4.5, truncated to 4, and a 9 px value gives 5.
            expandDistance = (int) (typedArray.getDimensionPixelOffset(
                    R.styleable.colorButton_colorExpandDp, 4 * 2) / 2f + 0.5);

            pressedBrightness = typedArray.getFloat(
                    R.styleable.colorButton_colorPressedBrightness, 0.9f);
            cornerRadius = typedArray.getDimension(
                    R.styleable.colorButton_colorCornerRadiusContinuous, 7.0f);
            int defaultDisabledColor = context.getResources().getColor(R.color.color_button_disable);
            disabledColor = typedArray.getColor(R.styleable.colorButton_color_disable_color,
                    defaultDisabledColor);
            int themeColor = ThemeColorUtil.resolveThemeColor(context,
                    R.attr.colorPrimary);
            enabledColor = typedArray.getColor(R.styleable.colorButton_color_enabled_color, themeColor);
            // If this were not cleared, the theme background would still be drawn under the path
            // painted in onDraw.
            setBackgroundDrawable(null);
            // Newer platforms get curved interpolators and a full-size shape. Older ones get
            // linear timing and a shape shrunk by expandDistance on each side, so width 100 with
            // expandDistance 4 draws from x 4 to 96.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                pressInterpolator = new PathInterpolator(0.25f, 0.1f, 0.1f, 1.0f);
                releaseInterpolator = new PathInterpolator(0.35f, 0.62f, 0.2f, 1.0f);
                offset = 0;
            } else {
                pressInterpolator = new LinearInterpolator();
                releaseInterpolator = new LinearInterpolator();
                offset = expandDistance;
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (effectEnabled) {
            int saveCount = canvas.save();
            // Translating by the scroll offset keeps the shape fixed to the visible area even when
            // the text scrolls. The saved count lets restoreToCount undo this before super.onDraw
            // draws the text.
            canvas.translate(getScrollX(), getScrollY());

            int color = enabledColor;
            if (!isEnabled()) {
                // The disabled color is used as is, without brightness scaling.
                color = disabledColor;
            } else {
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                int alpha = Color.alpha(color);
                // Casting truncates, so red 200 at brightness 0.9 becomes 180. A factor above 1.0
                // could push a channel past 255, which the clamp below prevents; alpha is kept
                // unchanged.
                red = (int) (red * brightness);
                green = (int) (green * brightness);
                blue = (int) (blue * brightness);
                color = Color.argb(alpha, red > 255 ? 255 : red, green > 255 ? 255 : green,
                        blue > 255 ? 255 : blue);
            }
            paint.setColor(color);
            // With offset 0 and inset 3 on a 100 by 40 view, the rectangle spans -3,-3 to 103,43,
            // past the view bounds.
            bounds.left = 0 - inset + offset;
            bounds.top = 0 - inset + offset;

            bounds.right = getWidth() - offset + inset;
            bounds.bottom = getHeight() - offset + inset;
            Path path = RoundRectPathBuilder.getInstance().buildRoundRect(bounds.left,
                    bounds.top, bounds.right, bounds.bottom, cornerRadius);
            canvas.drawPath(path, paint);
            canvas.restoreToCount(saveCount);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (effectEnabled) {
            // Focus and selection count as pressed, so the shape keeps its pressed look while
            // either one holds.
            boolean pressOrFocusedEnabled = isFocused() || isSelected() || isPressed();
            if (pressOrFocusedEnabled) {
                // The pressed flag makes each animation start only on a state transition, not on
                // every drawable state refresh.
                if (!pressed) {
                    // Cancelling first means only one of the two animators drives the update
                    // listener at a time.
                    cancelAnimations();
                    // The animator is built once and reused, so the pressedBrightness and
                    // expandDistance values at the first press stay fixed in it.
                    if (pressAnimator == null) {
                        final PropertyValuesHolder brightnessHolder =
                                PropertyValuesHolder.ofFloat("brightnessHolder", 1f, pressedBrightness);
                        final PropertyValuesHolder expandHolder =
                                PropertyValuesHolder.ofFloat("expandHolder", 0f, expandDistance);
                        pressAnimator = ValueAnimator.ofPropertyValuesHolder(brightnessHolder,
                                expandHolder);
                        pressAnimator.setInterpolator(pressInterpolator);
                        // Press runs for 66 ms while release runs for 300 ms.
                        pressAnimator.setDuration(66L);
                        pressAnimator.addUpdateListener(new PressUpdateListener(this));
                    }
                    pressAnimator.start();
                    pressed = true;
                }
            } else if (pressed) {
                cancelAnimations();
                if (releaseAnimator == null) {
                    final PropertyValuesHolder brightnessHolder =
                            PropertyValuesHolder.ofFloat("brightnessHolder",
                                    pressedBrightness, 1f);
                    final PropertyValuesHolder expandHolder =
                            PropertyValuesHolder.ofFloat("expandHolder",
                                    expandDistance, 0f);
                    releaseAnimator = ValueAnimator.ofPropertyValuesHolder(brightnessHolder,
                            expandHolder);
                    releaseAnimator.setInterpolator(releaseInterpolator);
                    releaseAnimator.setDuration(300L);
                    releaseAnimator.addUpdateListener(new PressUpdateListener(this));
                }
                releaseAnimator.start();
                pressed = false;
            }
        }
    }

    /**
     * Either animator may still be null before the first press or release, so each is checked
     * before cancelling.
     */
    private void cancelAnimations() {
        if ((pressAnimator != null) && pressAnimator.isRunning()) {
            pressAnimator.cancel();
        }
        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            releaseAnimator.cancel();
        }
    }
}
