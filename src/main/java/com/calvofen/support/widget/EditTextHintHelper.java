/*
 * Draws and animates the focus styling of an EditText: a label box, a border stroke, underline
 * colors, and a translucent highlight behind the text. setup() builds three animators that run
 * together. They are a 0→1 progress used to blend colors toward the accent color, a horizontal
 * shake offset, and a highlight alpha that rises to 0.3. Small update listeners write these values
 * into the package-visible fields, and the draw methods read them on the next frame. setup() must
 * run before any draw method, because it creates the paints, drawable and color lists they use. A
 * TextChangedWatcher keeps textWidth current and clears the expanded state on edits.
 */
package com.calvofen.support.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.EditText;

import java.util.ArrayList;

final class EditTextHintHelper {

    /**
     * A single static Rect, shared by every instance, that drawHint fills with the first line's
     * bounds on each call.
     */
    private static final Rect lineBounds = new Rect();
    final EditText editText;
    ArrayList listeners;
    /**
     * Horizontal shift applied to the hint drawing. It is written by HintOffsetUpdateListener only
     * while animationEnabled is set.
     */
    float hintOffset;
    /**
     * Alpha fraction, 0 to 0.3, of the highlight rectangle drawn behind the text.
     */
    float lineAlpha;
    /**
     * Blend ratio toward accentColor, 0 to 1, used by every draw method through blendColors.
     */
    float progress;
    /**
     * Width of the current text measured with the EditText's paint. TextChangedWatcher recomputes
     * it after each edit.
     */
    float textWidth;
    /**
     * EditText height captured the first time it is still zero or below. drawHint compares it with
     * getBottom().
     */
    float textHeight;
    boolean animationEnabled;
    private ColorStateList activeLineColors;
    private ColorStateList inactiveLineColors;
    private BoxBackgroundDrawable boxDrawable;
    private final BoxStyleConfig boxHelper;
    private AnimatorSet animatorSet;
    private ColorStateList textColors;
    private int highlightColor;
    private int accentColor;
    private Paint strokePaint;
    private Paint hintPaint;
    private int strokeWidth;
    boolean expanded;
    private boolean pendingLayout;

    /**
     * Runs when the focus animation ends. It restores the original text colors, sets the selection
     * highlight to the accent color at 30% alpha, and selects all text.
     */
    static void access$2000(EditTextHintHelper helper) {
        helper.applyTextColors(true, true, true);
    }

    EditTextHintHelper(EditText editText1) {
        editText = editText1;
        boxHelper = new BoxStyleConfig(editText);
        // Linear interpolators make the label's size and position track the expansion fraction
        // directly.
        boxHelper.setTextSizeInterpolator(new LinearInterpolator());
        boxHelper.setPositionInterpolator(new LinearInterpolator());
        boxHelper.setCollapsedTextGravity(8388659);
    }

    /**
     * Takes snapshots of the EditText's current text colors and highlight color, so
     * applyTextColors can restore them later. labelConfig supplies the typeface, sizes, text and
     * color lists.
     */
    final void setup(int accentColor, int strokeWidth, int fontStyle, float[] radii, BoxStyleConfig labelConfig) {
        textColors = editText.getTextColors();
        highlightColor = editText.getHighlightColor();
        this.accentColor = accentColor;
        this.strokeWidth = strokeWidth;
        if (fontStyle == 2) {
            Typeface.create("sans-serif-medium", 0);
            boxHelper.useMediumTypeface();
        }
        boxHelper.setTypeface(labelConfig.getTypeface());
        boxHelper.setCollapsedTextSize(labelConfig.getCollapsedTextSize());
        boxHelper.setExpandedTextSize(labelConfig.getExpandedTextSize());
        boxDrawable = new BoxBackgroundDrawable();
        boxDrawable.setCornerRadii(radii);
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(this.strokeWidth);
        hintPaint = new Paint();
        Resources res = editText.getResources();
        // This local shadows the hintOffset field. It is the shake amplitude from resources, while
        // the field holds the animated value.
        float hintOffset = res.getDimension(color.support.v7.R.dimen.edit_text_shake_amplitude);
        Interpolator interpolator1 = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
        // Progress animator: 0 to 1 over 217 ms. Its eased value drives every color blend.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        valueAnimator.setInterpolator(interpolator1);
        valueAnimator.setDuration(217L);
        valueAnimator.addUpdateListener(new ProgressUpdateListener(this));

        // Horizontal shake: the interpolator swings the offset back and forth around zero.
        ValueAnimator offsetAnimator = ValueAnimator.ofFloat(0.0F, hintOffset);
        // The animated value is the amplitude times the interpolator output. With a 10 px
        // amplitude, the hint moves to -10, then +5, then -5, and back to 0, over
        // BounceInterpolator.totalDuration (450 ms).
        offsetAnimator.setInterpolator(new BounceInterpolator((byte)0));
        offsetAnimator.setDuration(BounceInterpolator.totalDuration);
        offsetAnimator.addUpdateListener(new HintOffsetUpdateListener(this));

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0F, 0.3F);
        alphaAnimator.setInterpolator(interpolator1);
        alphaAnimator.setDuration(133L);
        // The alpha animator starts at 80 ms and ends at 213 ms. The set as a whole ends when the
        // 450 ms shake finishes.
        alphaAnimator.setStartDelay(80L);
        alphaAnimator.addUpdateListener(new LineAlphaUpdateListener(this));

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{
                valueAnimator, offsetAnimator, alphaAnimator
        });
        animatorSet.addListener(new FocusAnimatorListener(this));
        editText.addTextChangedListener(new TextChangedWatcher(this));
        // The label text is set before its colors. Both come from the same config.
        applyLabelStyle(labelConfig);
        updateColors(labelConfig);
    }

    /**
     * Blends the default colors of the stored collapsed and expanded color lists toward the accent
     * color by progress. It hands these colors and the config's expansion fraction to boxHelper,
     * which draws the label. updateColors must have run first, because the lists are read without
     * a null check.
     */
    final void drawStyledBox(Canvas canvas, BoxStyleConfig config) {
        int defaultActiveColor = activeLineColors.getDefaultColor();
        boxHelper.setCollapsedTextColor(ColorStateList.valueOf(blendColors(defaultActiveColor, accentColor, progress)));
        int defaultInactiveColor = inactiveLineColors.getDefaultColor();
        boxHelper.setExpandedTextColor(ColorStateList.valueOf(blendColors(defaultInactiveColor, accentColor, progress)));
        boxHelper.setExpansionFraction(config.getExpansionFraction());
        boxHelper.draw(canvas);
    }

    /**
     * Redraws the given background's outline with a stroke blended toward the accent color. It
     * copies the cutout state only when the background is a BoxBackgroundDrawable.
     */
    final void drawStroke(Canvas canvas, GradientDrawable gradient, int color) {
        boxDrawable.setBounds(gradient.getBounds());
        if (gradient instanceof BoxBackgroundDrawable) {
            boxDrawable.setCutout(((BoxBackgroundDrawable)gradient).getBorderState());
        }
        boxDrawable.setStroke(strokeWidth, blendColors(color, accentColor, progress));
        boxDrawable.draw(canvas);
    }

    /**
     * Each line's color is the paint's own color blended toward the accent color by the current
     * progress.
     */
    final void drawLines(Canvas canvas, int topLineY, int leftWidth, int rightWidth, Paint leftPaint, Paint rightPaint) {
        int topLineColor = leftPaint.getColor();
        strokePaint.setColor(blendColors(topLineColor, accentColor, progress));
        canvas.drawLine(0.0F, topLineY, leftWidth, topLineY, strokePaint);
        int bottomLineColor = rightPaint.getColor();
        strokePaint.setColor(blendColors(bottomLineColor, accentColor, progress));
        canvas.drawLine(0.0F, topLineY, rightWidth, topLineY, strokePaint);
    }

    /**
     * Draws only while both pendingLayout and expanded are set. It applies three nested canvas
     * saves, which are undone with restoreToCount from the innermost save outward.
     */
    final void drawHint(Canvas canvas) {
        if (pendingLayout && expanded) {
            int saveCount = canvas.save();
            // In right-to-left layouts the shake is mirrored, so the offset moves the text the
            // other way.
            if (!isRtl()) {
                canvas.translate(hintOffset, 0.0F);
            } else {
                canvas.translate(-hintOffset, 0.0F);
            }
            int compoundPaddingLeft = editText.getCompoundPaddingStart();
            int compoundPaddingRight = editText.getCompoundPaddingEnd();
            int width = editText.getWidth();
            int contentWidth = width - compoundPaddingRight - compoundPaddingLeft;
            // Right edge of the content area in the parent's coordinates, shifted by the current
            // horizontal scroll.
            float rightBound = ((float) (width - compoundPaddingRight) + editText.getX() + editText.getScrollX());
            // How far the text overflows the visible width after scrolling. With textWidth 500,
            // scrollX 50 and contentWidth 300, the result is 150.
            float maxOffset = textWidth - (float) editText.getScrollX() - (float) contentWidth;
            editText.getLineBounds(0, lineBounds);
            int lineSave = canvas.save();
            if (!isRtl()) {
                canvas.translate(compoundPaddingLeft, lineBounds.top);
            } else {
                canvas.translate(compoundPaddingRight, lineBounds.top);
            }
            int clipSave = canvas.save();
            // Shifting and clipping apply only when the view's bottom matches the captured height
            // and the text is wider than the content area.
            if ((editText.getBottom() == textHeight) && (textWidth > contentWidth)) {
                if (!isRtl()) {
                    canvas.translate(-maxOffset, 0.0F);
                    canvas.clipRect(editText.getScrollX(), 0.0F, rightBound, textHeight);
                } else {
                    canvas.clipRect(editText.getScrollX() + contentWidth, 0.0F, editText.getScrollX(), textHeight);
                }
            }

            // Redraws the EditText's own text layout in its default text color, inside the
            // translated and clipped canvas.
            Layout hintLayout = editText.getLayout();
            TextPaint textPaint = hintLayout.getPaint();
            int hintColor = textColors.getDefaultColor();
            textPaint.setColor(hintColor);
            hintLayout.draw(canvas);
            canvas.restoreToCount(clipSave);
            canvas.restoreToCount(lineSave);

            Alignment alignment;
            // Text alignment value 1 defers to the horizontal gravity bits. Values 2 to 6 map to a
            // fixed alignment, and anything else falls back to normal.
            switch (editText.getTextAlignment()) {
                case 1:
                    // The relative mask keeps the direction-relative flag, so the combined cases
                    // below can match.
                    int gravityFlagBits = editText.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
                    switch (gravityFlagBits) {
                        case 1:
                            alignment = Alignment.ALIGN_CENTER;
                            break;
                        case 3:
                            if (isRtl()) {
                                alignment = Alignment.ALIGN_OPPOSITE;
                            } else {
                                alignment = Alignment.ALIGN_NORMAL;
                            }
                            break;
                        case 5:
                            if (isRtl()) {
                                alignment = Alignment.ALIGN_NORMAL;
                            } else {
                                alignment = Alignment.ALIGN_OPPOSITE;
                            }
                            break;
                        case 3 | 0x00800000:
                            alignment = Alignment.ALIGN_NORMAL;
                            break;
                        case 5 | 0x00800000:
                            alignment = Alignment.ALIGN_OPPOSITE;
                            break;
                        default:
                            alignment = Alignment.ALIGN_NORMAL;
                            break;
                    }
                    break;
                case 2:
                    alignment = Alignment.ALIGN_NORMAL;
                    break;
                case 3:
                    alignment = Alignment.ALIGN_OPPOSITE;
                    break;
                case 4:
                    alignment = Alignment.ALIGN_CENTER;
                    break;
                case 5:
                    alignment = Alignment.ALIGN_NORMAL;
                    break;
                case 6:
                    alignment = Alignment.ALIGN_OPPOSITE;
                    break;
                default:
                    alignment = Alignment.ALIGN_NORMAL;
                    break;
            }

            // Example: a lineAlpha of 0.3 gives an alpha of (int)76.5 = 76 on the accent color's
            // RGB.
            int currentHintAlpha = alphaColor(lineAlpha);
            hintPaint.setColor(currentHintAlpha);

            float lineStartX;
            float lineEndX;
            if ((alignment == Alignment.ALIGN_NORMAL && !isRtl())
                    || (alignment == Alignment.ALIGN_OPPOSITE && isRtl())) {
                lineStartX = compoundPaddingLeft;
                lineEndX = lineStartX;
            } else if ((alignment == Alignment.ALIGN_NORMAL && isRtl())
                    || (alignment == Alignment.ALIGN_OPPOSITE && !isRtl())) {
                lineStartX = compoundPaddingLeft;
                lineEndX = lineStartX;
            } else {
                // Centered text: highlight spans the measured text width around the content center.
                int relativeOffsetX = compoundPaddingLeft + width - compoundPaddingRight;
                // With a left padding of 20, a width of 400 and a right padding of 20, the center
                // is 200. A text width of 100 then gives a rectangle from 150 to 250.
                float hintAlignmentCenter = (((float) relativeOffsetX) / 2.0F);
                float lineHalfWidth = textWidth / 2.0F;
                lineStartX = hintAlignmentCenter - lineHalfWidth;
                lineEndX = textWidth + lineStartX;
            }

            canvas.drawRect(lineStartX, lineBounds.top, lineEndX, lineBounds.bottom, hintPaint);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Keeps the accent color's red, green and blue and replaces only its alpha. The alpha is
     * truncated, not rounded.
     */
    private int alphaColor(float alpha) {
        return Color.argb((int)(alpha * 255.0F),
                Color.red(accentColor),
                Color.green(accentColor),
                Color.blue(accentColor));
    }

    final boolean isExpanded() {
        return expanded;
    }

    /**
     * Always clears pendingLayout first. In the expanded case, keepState decides whether text
     * colors are restored and selectAll decides whether the whole text is selected. The collapsed
     * case always restores both the original text color and highlight color.
     */
    private void applyTextColors(boolean expanded, boolean keepState, boolean selectAll) {
        pendingLayout = false;
        if (expanded) {
            if (keepState) {
                editText.setTextColor(textColors);
            }
            editText.setHighlightColor(alphaColor(0.3F));
            if (selectAll) {
                editText.setSelection(0, editText.getText().length());
            }
        } else {
            editText.setTextColor(textColors);
            editText.setHighlightColor(highlightColor);
        }
    }

    private boolean isRtl(){
          return editText.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
    /**
     * Stores the color lists that drawStyledBox later blends, and gives them to boxHelper
     * unblended.
     */
    final void updateColors(BoxStyleConfig config) {
        activeLineColors = config.getCollapsedTextColor();
        inactiveLineColors = config.getExpandedTextColor();
        boxHelper.setCollapsedTextColor(activeLineColors);
        boxHelper.setExpandedTextColor(inactiveLineColors);
    }

    /**
     * Ratios at or below 0 return the base color unchanged, and ratios at or above 1 return the
     * overlay color unchanged. Between them each channel is interpolated linearly and truncated.
     * For example, red 0 to 255 at ratio 0.25 gives 63.
     */
    private static int blendColors(int baseColor, int overlayColor, float ratio) {
        if (ratio <= 0.0F) {
            return baseColor;
        }
        if (ratio >= 1.0F) {
            return overlayColor;
        }

        float baseAlpha = Color.alpha(baseColor);
        float colorWeight = 1.0F - ratio;

        int alpha = (int)(baseAlpha * colorWeight + Color.alpha(overlayColor) * ratio);
        int red = (int)(Color.red(baseColor) * colorWeight + Color.red(overlayColor) * ratio);
        int green = (int)(Color.green(baseColor) * colorWeight + Color.green(overlayColor) * ratio);
        int blue = (int)(Color.blue(baseColor) * colorWeight + Color.blue(overlayColor) * ratio);

        // Each channel is capped at 255 before packing.
        return Color.argb(
                alpha > 255 ? 255 : alpha,
                red > 255 ? 255 : red,
                green > 255 ? 255 : green,
                blue > 255 ? 255 : blue
        );
    }

    final void applyLabelStyle(BoxStyleConfig config) {
        boxHelper.setText(config.getText());
    }

    /**
     * Both bounds are set before recalculate is called on boxHelper.
     */
    final void applyPadding(BoxStyleConfig config) {
        Rect rect1 = config.getCollapsedBounds();
        Rect rect2 = config.getExpandedBounds();

        boxHelper.setCollapsedBounds(rect1.left, rect1.top, rect1.right, rect1.bottom);
        boxHelper.setExpandedBounds(rect2.left, rect2.top, rect2.right, rect2.bottom);
        boxHelper.recalculate();
    }

    final void setDrawableState(int[] stateSet) {
        boxHelper.setState(stateSet);
    }

    final void setStateColor(int stateFlag, ColorStateList colors) {
        boxHelper.setStateTextColor(stateFlag, colors);
    }

    /**
     * Called after every text change. It does nothing unless expanded is set. Otherwise it clears
     * the flag and restores the original text and highlight colors without selecting anything.
     */
    static void access$2100(EditTextHintHelper editTextHintHelper) {
        if (editTextHintHelper.expanded) {
            editTextHintHelper.expanded = false;
            if (editTextHintHelper.listeners != null) {
                int size = editTextHintHelper.listeners.size();
                for (int i = 0; i < size; i++) {
                    editTextHintHelper.listeners.get(i);
                }
            }
            editTextHintHelper.applyTextColors(false, false, false);
        }
    }

    /**
     * Called at the end of the focus animation, after access$2000. A null listener list is
     * skipped.
     */
    static void access$2200(EditTextHintHelper editTextHintHelper) {
        if (editTextHintHelper.listeners != null) {
            int size = editTextHintHelper.listeners.size();
            for (int i = 0; i < size; i++) {
                editTextHintHelper.listeners.get(i);
            }
        }
    }
}
