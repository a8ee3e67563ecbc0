/*
 * Auto-complete field that, when the boxMode attribute is set on KITKAT or newer, draws its own
 * background and label in place of the platform ones. The label is handled by collapsingHelper,
 * which moves it between an expanded and a collapsed bounds through an expansion fraction. The
 * background is either drawn underlines (backgroundMode 1) or a stroked box drawable with a gap
 * cut behind the label (backgroundMode 2). Without box mode, the constructor stops early and each
 * override defers to the superclass. drawableStateChanged recolors and moves the label, animates
 * the underline and restrokes the box. onLayout recomputes bounds and padding, and draw paints
 * label and background beneath the text.
 */
package com.calvofen.support.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.view.ViewCompat;

import color.support.v7.res.Colors;
import color.support.v7.res.Dimens;
import color.support.v7.res.Styleables;
import color.support.v7.res.Styles;

public class ColorAutoCompleteTextView extends AppCompatAutoCompleteTextView
  {
  /**
   * Label helper. It receives the label text, colors, sizes, expanded and collapsed bounds and an
   * expansion fraction, and draws onto the canvas in draw.
   */
  final BoxStyleConfig collapsingHelper;
  /**
   * Box stroke color for mode 2. It stays 0, and so no stroke is applied, until
   * drawableStateChanged picks one.
   */
  private int strokeColor;
  private GradientDrawable boxBackground;
  private boolean boxMode;
  /**
   * True after collapseHint (fraction going to 0) and false after expandHint (fraction going to
   * 1). It decides whether updateLabelState must move the label and whether the cutout is updated.
   */
  private boolean hintFloating;
  private boolean hintRemoved;
  private CharSequence savedHint;
  private CharSequence hintText;
  private ColorStateList hintColors;
  private ColorStateList focusedColors;
  private int disabledStrokeColor;
  private int strokeWidth;
  private RectF boxRect;
  private int boxTopInset;
  /**
   * 0 draws no background, 1 draws underlines in draw, and 2 draws the box drawable with a label
   * cutout.
   */
  private int backgroundMode;
  private boolean animateHint;
  private ValueAnimator hintAnimator;
  private Interpolator hintInterpolator;
  private Interpolator focusInterpolator;
  /**
   * Package-private. In mode 1, draw uses focusAlpha and focusLineEnd as the alpha and the right
   * end of the focused underline.
   */
  int focusAlpha;
  int focusLineEnd;
  private int underlineTopPadding ;
  private int underlineBottomPadding ;
  private int rectInset;
  private float topLeftRadius;
  private float topRightRadius;
  private float bottomLeftRadius;
  private float bottomRightRadius;
  private int focusedStrokeColor;
  private int unfocusedStrokeColor;
  private int extraPadding ;
  private Paint focusedUnderlinePaint;
  private Paint unfocusedUnderlinePaint;
  private int defaultStrokeWidth;
  private ValueAnimator unfocusAnimator;
  private ValueAnimator focusAnimator;
  private boolean focusAnimating;
  /**
   * Set while drawableStateChanged runs, so a call nested inside it skips all its work.
   */
  private boolean updatingState;

  public ColorAutoCompleteTextView(Context context, AttributeSet attrs) {
       this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }
    public ColorAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.collapsingHelper = new BoxStyleConfig(this);
      this.strokeWidth = 3;
      this.boxRect = new RectF();
      this.collapsingHelper.setTextSizeInterpolator(new LinearInterpolator());
      this.collapsingHelper.setPositionInterpolator(new LinearInterpolator());
      this.collapsingHelper.setCollapsedTextGravity(Gravity.TOP | Gravity.START);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          this.hintInterpolator = new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F);
          this.focusInterpolator = new PathInterpolator(0.0F, 0.0F, 0.1F, 1.0F);
        }else {
            this.hintInterpolator = new LinearInterpolator();
            this.focusInterpolator = new LinearInterpolator();
        }
       TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ColorAutoCompleteTextView, defStyleAttr, Styles.ColorAutoCompleteTextViewStyle);
      this.boxMode = typedArray.getBoolean(Styleables.ColorAutoCompleteTextView_boxMode, false);
      // Below KITKAT, box mode is switched off and all padding cleared, so the view takes the
      // plain path.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
          if (this.boxMode) {
              this.boxMode = false;
              setPadding(0, 0, 0, 0);
            }
        }
      // Without box mode, none of the attributes below are read.
      if (!this.boxMode) {
        typedArray.recycle();
        return;
      }
      // The view draws its own background and label, so the platform background is removed.
      setBackgroundDrawable(null);
      setHintInternal(typedArray.getText(Styleables.ColorAutoCompleteTextView_hint));
      this.animateHint = typedArray.getBoolean(Styleables.ColorAutoCompleteTextView_hintAnimationEnabled, true);
      this.boxTopInset = typedArray.getDimensionPixelOffset(Styleables.ColorAutoCompleteTextView_boxTopInset, 0);
      this.topRightRadius = typedArray.getDimension(Styleables.ColorAutoCompleteTextView_cornerRadius, 0.0F);
      // One cornerRadius attribute sets all four corners.
      this.bottomRightRadius = (this.bottomLeftRadius = this.topLeftRadius = this.topRightRadius);
      this.focusedStrokeColor = typedArray.getColor(Styleables.ColorAutoCompleteTextView_strokeColor, -16711936);
      // defaultStrokeWidth keeps the attribute value for the underline, because
      // resolveStrokeColors sets strokeWidth to 0 in mode 1.
      this.strokeWidth = (this.defaultStrokeWidth = typedArray.getDimensionPixelOffset(Styleables.ColorAutoCompleteTextView_strokeWidth, 0));
      this.rectInset = context.getResources().getDimensionPixelOffset(Dimens.labelCutoutPadding);
      this.underlineTopPadding = context.getResources().getDimensionPixelOffset(Dimens.underlineTopPadding);
      this.underlineBottomPadding = context.getResources().getDimensionPixelOffset(Dimens.underlineBottomPadding);
      this.extraPadding = context.getResources().getDimensionPixelOffset(Dimens.underlineExtraPadding);
      int mode = typedArray.getInt(Styleables.ColorAutoCompleteTextView_backgroundMode, 0);
      // backgroundMode starts at 0, so the drawable is created here only for a non-zero mode. Its
      // bounds wait for layout, since updateBoxBounds skips while getRight() is 0.
      if (mode != this.backgroundMode) {
          this.backgroundMode = mode;
          refreshBox();
        }
      // The hintTextColor attribute seeds both lists. focusedColors is then replaced just below by
      // the collapsed color the helper reports after receiving the strokeColor list.
      if (typedArray.hasValue(Styleables.ColorAutoCompleteTextView_hintTextColor))
        this.hintColors = (this.focusedColors = typedArray.getColorStateList(Styleables.ColorAutoCompleteTextView_hintTextColor));
      this.unfocusedStrokeColor = context.getResources().getColor(Colors.strokeColorNormal);
      this.disabledStrokeColor = context.getResources().getColor(Colors.strokeColorDisabled);
      this.collapsingHelper.setCollapsedTextStyle(typedArray.getDimensionPixelSize(Styleables.ColorAutoCompleteTextView_labelTextSize, 0), typedArray.getColorStateList(Styleables.ColorAutoCompleteTextView_strokeColor));
      this.focusedColors = this.collapsingHelper.getCollapsedTextColor();
      updateLabelState(false, false);
      if (mode == 2) {
          Typeface.create("sans-serif-medium", 0);
          this.collapsingHelper.useMediumTypeface();
        }
      typedArray.recycle();
      this.unfocusedUnderlinePaint = new Paint();
      this.unfocusedUnderlinePaint.setColor(this.unfocusedStrokeColor);
      this.unfocusedUnderlinePaint.setStrokeWidth(this.strokeWidth);
      this.focusedUnderlinePaint = new Paint();
      this.focusedUnderlinePaint.setColor(this.focusedStrokeColor);
      this.focusedUnderlinePaint.setStrokeWidth(this.strokeWidth);
      refreshBox();
      // The expanded label matches the typed text size; the collapsed size came from labelTextSize
      // above.
      this.collapsingHelper.setExpandedTextSize(getTextSize());
      int gravity = getGravity();
      this.collapsingHelper.setCollapsedTextGravity(0x30 | gravity & 0xFFFFFF8F);
      this.collapsingHelper.setExpandedTextGravity(gravity);
      // Without a hintTextColor attribute, the label falls back to the TextView's own hint colors.
      if (this.hintColors == null)
        this.hintColors = getHintTextColors();
      // This branch always runs, since the constructor has already returned when box mode is off.
      // The platform hint is cleared so only the label shows it. When no hint attribute gave label
      // text, the TextView's own hint becomes the label.
      if (this.boxMode) {
          CharSequence ownHint = super.getHint();
          setHint(null);
          if (TextUtils.isEmpty(this.hintText)) {
              this.savedHint = ownHint;
              setHintInternal(this.savedHint);
              setHint(null);
            }
          this.hintRemoved = true;
        }
      // Forced, unanimated update, so the label starts in the position that matches the current
      // text and focus now that sizes and gravity are set.
      updateLabelState(false, true);
      updatePadding();
    }
    /**
     * Only modes 1 and 2 use the box drawable; onLayout reads its bounds in those modes.
     */
    private Drawable getBoxBackground() {
        if ((this.backgroundMode == 1) || (this.backgroundMode == 2))
            return this.boxBackground;
      return null;
    }
    /**
     * The drawable must exist before it can be sized.
     */
    private void refreshBox() {
        createBoxBackground();
        updateBoxBounds();
    }

   /**
    * Keeps the start, end and bottom padding and replaces the top padding with room for the label.
    * In RTL the right padding is the start, so the relative call keeps each side where it was.
    */
   private void updatePadding(){
        int top = computeTopPadding();
        int start;
        if (isRtl())
            start = getPaddingRight();
        else
            start = getPaddingLeft();
        int end;
        if (isRtl())
            end = getPaddingLeft();
        else
            end = getPaddingRight();
        ViewCompat.setPaddingRelative(this, start, top, end, getPaddingBottom());
    }
    /**
     * Mode 1 reserves the label's expanded height plus both underline paddings. Mode 2 reserves
     * the box inset plus half the collapsed label height, so inset 8 and label height 30 give 8 +
     * 15 = 23. Any other mode gives 0.
     */
    private int computeTopPadding() {
        int i = 0;
        switch (this.backgroundMode) {
            case 1:
                i = this.underlineTopPadding + (int)this.collapsingHelper.getExpandedTextHeight() + this.underlineBottomPadding;
                break;
            case 2:
                i = this.boxTopInset + (int)(this.collapsingHelper.getCollapsedTextHeight() / 2.0F);
                break;
            default:
                i = 0;
            }
        return i;
    }

  /**
   * In box mode, mode 2 gets a BoxBackgroundDrawable, replaced only if the current drawable is
   * another type. Other non-zero modes keep any existing drawable and create a GradientDrawable
   * only when there is none, so switching from mode 2 to mode 1 keeps the box drawable.
   */
  private void createBoxBackground(){
      if (this.backgroundMode == 0){
          this.boxBackground = null;
          return;
      }
      if ((this.backgroundMode == 2) && (this.boxMode) &&
              (!(this.boxBackground instanceof BoxBackgroundDrawable))){
          this.boxBackground = new BoxBackgroundDrawable();
          return;
      }
      if (this.boxBackground == null)
          this.boxBackground = new GradientDrawable();
  }
    /**
     * GradientDrawable takes eight values: an x and a y radius for top-left, top-right,
     * bottom-right and bottom-left, in that order.
     */
    private float[] getCornerRadii(){
        return new float[] { this.topLeftRadius, this.topLeftRadius, this.topRightRadius, this.topRightRadius, this.bottomRightRadius, this.bottomRightRadius, this.bottomLeftRadius, this.bottomLeftRadius };
    }

    /**
     * Colors come first. hintColors go to both label states, a disabled view then uses the
     * disabled stroke color for both, and a focused view uses focusedColors for the collapsed
     * label only. Position comes second: text, or focus while enabled, calls expandHint, otherwise
     * collapseHint. Unless forced, each runs only when the label is in the other state, so
     * repeated state changes don't restart it.
     */
    private void updateLabelState(boolean animated, boolean force){
        boolean enabled = isEnabled();
        boolean hasText;
        if (!(TextUtils.isEmpty(getText())))
            hasText = true;
        else
            hasText = false;
        if (hintColors != null){
            collapsingHelper.setCollapsedTextColor(hintColors);
            collapsingHelper.setExpandedTextColor(hintColors);
        }
        if (!enabled) {
            collapsingHelper.setCollapsedTextColor(ColorStateList.valueOf(disabledStrokeColor));
            collapsingHelper.setExpandedTextColor(ColorStateList.valueOf(disabledStrokeColor));
        }
        else if ((hasFocus()) && (focusedColors != null)) {
            collapsingHelper.setCollapsedTextColor(focusedColors);
        }
        if ((hasText) || ((isEnabled()) && (hasFocus()))){
            if ((force) || (hintFloating))
                expandHint(animated);
        }else{
            if ((force) || (!(hintFloating)))
                collapseHint(animated);
        }
    }

    private void setHintInternal(CharSequence hint) {
        if (boxMode)
            applyHintText(hint);
    }
    /**
     * Only a real change updates the helper, and TextUtils.equals treats two nulls as equal. While
     * the label is not floating, the cutout is resized for the new text.
     */
    private void applyHintText(CharSequence hint){
        if (!(TextUtils.equals(hint, hintText))) {
            hintText = hint;
            collapsingHelper.setText(hint);
            if (!(hintFloating))
                updateHintRect();
        }
    }
    /**
     * Outside box mode this reports the TextView's own hint; in box mode it returns the label text.
     */
    @Override
    public CharSequence getHint() {
        if (boxMode) {
            return hintText;
        }
        return super.getHint();
    }
    /**
     * getRight() is 0 before the first layout, so sizing waits for onLayout. The box spans the
     * full width and runs from the mode's top offset to the bottom.
     */
    private void updateBoxBounds(){
        if ((backgroundMode == 0) || (boxBackground == null) || (getRight() == 0))
            return;
        int top = computeBoxTopOffset();
        int right = getWidth();
        int bottom = getHeight();
        boxBackground.setBounds(0, top, right, bottom);
        applyBoxStyle();
    }
    /**
     * In mode 2 the box top sits at half the collapsed label height, so its top edge passes
     * through the label's middle; a 30-pixel label gives 15.
     */
    private int computeBoxTopOffset(){
        int i = 0;
        switch (backgroundMode) {
            case 1:
                i = underlineTopPadding;
                break;
            case 2:
                i = (int)(this.collapsingHelper.getCollapsedTextHeight() / 2.0F);
                break;
            default:
                i = 0;
        }
        return i;
    }
    /**
     * Mode 2 resolves the focused stroke color from focusedColors for the current drawable state,
     * but only while it is still 0. Mode 1 zeroes the stroke width, since its lines are drawn in
     * draw.
     */
    private void resolveStrokeColors() {
        switch (backgroundMode) {
            case 2:
                if (focusedStrokeColor == 0)
                    focusedStrokeColor = focusedColors.getColorForState(getDrawableState(), focusedColors.getDefaultColor());
            break;
            case 1:
                strokeWidth = 0;
            break;
            default:
            break;
        }
    }
    /**
     * A stroke is set only when strokeColor is non-zero, which happens only after
     * drawableStateChanged picks one in mode 2. Corners are applied on every call.
     */
    private void applyBoxStyle() {
        if (boxBackground == null)
            return;
        resolveStrokeColors();
        if ((strokeWidth >= 0) && (strokeColor != 0))
                boxBackground.setStroke(strokeWidth, strokeColor);
        boxBackground.setCornerRadii(getCornerRadii());
        invalidate();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * Box bounds come first, because the collapsed label's top is read from them below. The
     * expanded label fills the text area inside the compound paddings. The collapsed label shares
     * its left, right and bottom but starts higher: in mode 2 its top is the box top minus half
     * the label height, which is 15 - 15 = 0.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!boxMode)
            return;
        if (boxBackground != null)
            updateBoxBounds();
        updatePadding();
        int textLeft = 0;
        int textRight = 0;
        textLeft = getCompoundPaddingLeft();
        textRight = getWidth() - getCompoundPaddingRight();
        int collapsedTop = 0;
        switch (backgroundMode){
            case 1:
                collapsedTop = getBoxBackground().getBounds().top;
                break;
            case 2:
                collapsedTop = getBoxBackground().getBounds().top - (int)(collapsingHelper.getCollapsedTextHeight() / 2.0F);
                break;
            default:
                collapsedTop = getPaddingTop();
        }
        collapsingHelper.setExpandedBounds(textLeft, getCompoundPaddingTop(), textRight, getHeight() - getCompoundPaddingBottom());
        collapsingHelper.setCollapsedBounds(textLeft, collapsedTop, textRight, getHeight() - getCompoundPaddingBottom());
        collapsingHelper.recalculate();
        // Refreshed after recalculate, so the cutout follows the label's new collapsed bounds.
        if ((hasBoxHint()) && (!(hintFloating)))
            updateHintRect();
    }

    /**
     * A running label animation is cancelled first so it does not keep running toward the old
     * target. Without animation, or with hintAnimationEnabled off, the fraction jumps straight to
     * 1.
     */
    private void expandHint(boolean animated) {
        if ((hintAnimator != null) && (hintAnimator.isRunning()))
            hintAnimator.cancel();
        if (!(animated) || (!(animateHint)))
            collapsingHelper.setExpansionFraction(1.0F);
        else
            animateHintPosition(1.0F);
        hintFloating = false;
        if (hasBoxHint())
            updateHintRect();
    }
    /**
     * A cutout needs box mode, non-empty label text and a BoxBackgroundDrawable, which only mode 2
     * creates.
     */
    private boolean hasBoxHint(){
        if ((boxMode) && (!(TextUtils.isEmpty(hintText))) && ((boxBackground instanceof BoxBackgroundDrawable)))
            return true;
        return false;
    }
    /**
     * Reuses boxRect. The gap is the collapsed label bounds grown by rectInset on each side:
     * bounds 20..80 by 0..30 with inset 4 become 16..84 by -4..34.
     */
    private void updateHintRect(){
        if (!(hasBoxHint()))
            return;
        RectF rect = boxRect;
        collapsingHelper.getCollapsedTextBounds(rect);
        expandRect(rect);
        ((BoxBackgroundDrawable)this.boxBackground).setCutout(rect);
    }

    private void clearBoxCutout(){
        if (hasBoxHint())
            ((BoxBackgroundDrawable)boxBackground).removeCutout();
    }

    private void expandRect(RectF rectF){
        rectF.left -= rectInset;
        rectF.top -= rectInset;
        rectF.right += rectInset;
        rectF.bottom += rectInset;
    }

    /**
     * In box mode, the order matters. The label is recolored and moved first, then the underline
     * or the box stroke follows focus, and last the helper receives the drawable state.
     */
    protected void drawableStateChanged() {
        if (!(this.boxMode)) {
            super.drawableStateChanged();

        }else if (!this.updatingState) {
          this.updatingState = true;
          super.drawableStateChanged();
          int[] drawableState = getDrawableState();
          // Animates only when laid out and enabled, so the first state and a disable move the
          // label straight into place.
          boolean animate = (ViewCompat.isLaidOut(this)) && (isEnabled());
          updateLabelState(animate, false);
          // Underline focus in mode 1. Gaining focus starts a 250 ms animation from 0 to the view
          // width at full alpha, and losing focus animates alpha from 255 to 0. focusAnimating
          // records which one last started, so each starts once per focus change; animators are
          // built on first use.
          if (this.backgroundMode == 1)
            if (isEnabled()) {
              if (hasFocus()) {
                if (!(this.focusAnimating)) {
                  if (this.focusAnimator == null) {
                    this.focusAnimator = new ValueAnimator();
                    this.focusAnimator.setInterpolator(this.focusInterpolator);
                    this.focusAnimator.setDuration(250L);
                    this.focusAnimator.addUpdateListener(new AutoCompleteAnimatorListener(this));
                  }
                  this.focusAlpha = 255;
                  this.focusAnimator.setIntValues(new int[] { 0, getWidth() });
                  this.focusAnimator.start();
                  this.focusAnimating = true;
                }
              }else if (this.focusAnimating) {
                if (this.unfocusAnimator == null) {
                  this.unfocusAnimator = new ValueAnimator();
                  this.unfocusAnimator.setInterpolator(this.focusInterpolator);
                  this.unfocusAnimator.setDuration(250L);
                  this.unfocusAnimator.addUpdateListener(new UnfocusLineUpdateListener(this));
                }
                this.unfocusAnimator.setIntValues(new int[] { 255, 0 });
                this.unfocusAnimator.start();
                this.focusAnimating = false;
              }
            }else {
              // A disabled view shows no focused underline, because its end moves to 0.
              this.focusLineEnd = 0;
            }
          updateBoxBounds();
          if ((this.boxBackground != null) && (this.backgroundMode != 0))
            if (this.backgroundMode == 2) {
              if (!(isEnabled()))
                this.strokeColor = this.disabledStrokeColor;
              else if (hasFocus())
                this.strokeColor = this.focusedStrokeColor;
              else
                this.strokeColor = this.unfocusedStrokeColor;
              applyBoxStyle();
            }
          boolean stateChanged = false;
          // The helper reports whether the new state changed it, and only then is a redraw
          // requested.
          if (this.collapsingHelper != null)
            stateChanged = this.collapsingHelper.setState(drawableState);
          if (stateChanged) {
            invalidate();
          }
          this.updatingState = false;
        }
      }

    /**
     * In box mode the canvas is shifted by the scroll offset, so label, box and underlines stay in
     * place while the text scrolls. All of them are drawn before super.draw, so the text paints
     * over them.
     */
    public void draw(Canvas canvas) {
        if (this.boxMode) {
            int saveCount = 0;
            saveCount = canvas.save();
            canvas.translate(getScrollX(), getScrollY());
            collapsingHelper.draw(canvas);
            if ((this.boxBackground != null) && (this.backgroundMode == 2)) {
                // With horizontal scroll, the box bounds are refreshed before drawing.
                if (getScrollX() != 0)
                    updateBoxBounds();
                this.boxBackground.draw(canvas);
            }
            if (this.backgroundMode == 1) {
                // The underline sits half a default stroke above the bottom, rounded: a stroke of
                // 3 gives 1.5 + 0.5 = 2, so y is height - 2. The focused line is drawn over the
                // full-width normal line, from 0 to focusLineEnd.
                int halfStroke = (int)(this.defaultStrokeWidth / 2.0D + 0.5D);
                float lineY = getHeight() - halfStroke;
                canvas.drawLine(0.0F, lineY, getWidth(), lineY, this.unfocusedUnderlinePaint);
                this.focusedUnderlinePaint.setAlpha(this.focusAlpha);
                canvas.drawLine(0.0F, lineY, this.focusLineEnd, lineY, this.focusedUnderlinePaint);
            }
            canvas.restoreToCount(saveCount);
        }
        super.draw(canvas);
    }

    /**
     * Jumps or animates the fraction to 0 and removes any existing cutout.
     */
    private void collapseHint(boolean animated) {
        if (boxBackground != null)
            Log.d("AutoCompleteTextView", "mBoxBackground: " + this.boxBackground.getBounds());
        if ((hintAnimator != null) && (hintAnimator.isRunning()))
            hintAnimator.cancel();
        if ((!(animated)) || (!(animateHint)))
            collapsingHelper.setExpansionFraction(0.0F);
        else
            animateHintPosition(0.0F);
        if ((hasBoxHint()) && (((BoxBackgroundDrawable)boxBackground).hasCutout()))
            clearBoxCutout();
        hintFloating = true;
    }
    /**
     * Does nothing when the fraction already equals the target. Otherwise the lazily built 200 ms
     * animator runs from the current fraction, so a cancelled animation continues from where it
     * stopped.
     */
    private void animateHintPosition(float target) {
        if (collapsingHelper.getExpansionFraction() == target)
            return;
        if (hintAnimator == null) {
            hintAnimator = new ValueAnimator();
            hintAnimator.setInterpolator(hintInterpolator);
            hintAnimator.setDuration(200L);
            hintAnimator.addUpdateListener(new HintAnimatorUpdateListener(this));
        }
        this.hintAnimator.setFloatValues(collapsingHelper.getExpansionFraction(), target);
        this.hintAnimator.start();
    }

    /**
     * getLayoutDirection exists from API 17, so older versions are treated as left-to-right.
     */
    private boolean isRtl() {
        boolean rtl = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
      return rtl;
    }
}
