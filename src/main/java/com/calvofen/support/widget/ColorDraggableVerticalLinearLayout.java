/*
 * A vertical panel that puts a Lottie drag-handle animation as its first child, picks one of two
 * background drawables from an XML flag, and caps its measured width at a limit derived from the
 * hosting window. Each constructor reads attributes first (when given them) and then calls
 * setupView, which builds the animation, sets the background, computes mMaxWidth and registers a
 * global layout listener. onMeasure applies mMaxWidth on every pass, and onDetachedFromWindow
 * unregisters the listener.
 */
package com.calvofen.support.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import color.support.v7.R;

import com.calvofen.support.util.ScreenUtil;
import com.airbnb.lottie.LottieAnimationView;

/**
 * Draggable linear layout.
 *  <p> Now only support vertical orientation.
 */
public class ColorDraggableVerticalLinearLayout extends LinearLayout {

    /**
     * Chooses the alternate background in setupView; the one-argument constructor never reads
     * attributes, so it stays false there.
     */
    private boolean alternateBackground = false;
    private LottieAnimationView animationView;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
  public ColorDraggableVerticalLinearLayout(Context context) {
    super(context);
    setupView();
  }

  public ColorDraggableVerticalLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Must run before setupView, which reads alternateBackground to pick the background.
    readAttributes(attrs);
    setupView();
  }

  public ColorDraggableVerticalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(attrs);
    setupView();
  }

  public ColorDraggableVerticalLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    readAttributes(attrs);
    setupView();
  }

  private void readAttributes(AttributeSet attrs) {
    if (getContext() != null) {
      TypedArray mTypedArray =
          getContext().obtainStyledAttributes(attrs, R.styleable.ColorDraggableVerticalLinearLayout);
      alternateBackground = mTypedArray.getBoolean(
          R.styleable.ColorDraggableVerticalLinearLayout_preBackGround,
          false);

      mTypedArray.recycle();
    }
  }

  private void setupView() {
    setOrientation(VERTICAL);
      LayoutParams params;
      animationView = new LottieAnimationView(getContext());
      params = new LayoutParams(
              LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.CENTER_HORIZONTAL;
      animationView.setLayoutParams(params);
      animationView.setAnimation(
              R.raw.color_drag_animation);
      // Holds the display density despite its name; the animation is scaled by its inverse, e.g.
      // density 3 gives 0.333, cancelling density scaling of the composition.
      float fontScale = getContext().getResources().getDisplayMetrics().density;
      if (fontScale != 0.0f) {
          animationView.setScale(1.0f/Math.abs(fontScale));
      } else {
          animationView.setScale(0.33f);
      }
      saveOriginalPadding();
      addView(animationView);
      if (alternateBackground) {
          setBackground(getContext().getDrawable(R.drawable.color_slip_panel_alternate_background));
      } else {
          setBackground(getContext().getDrawable(R.drawable.color_slip_panel_main_background));
      }

      // With an Activity the limit follows its window width; otherwise it is the screen width
      // minus 8dp.
      Activity ctx = ScreenUtil.getActivity(getContext());
      if (ctx != null) {
          mMaxWidth = computeMaxWidth(ctx, ScreenUtil
                  .getWindowWidth(ctx));
      } else {
          mMaxWidth = ScreenUtil.getScreenWidth(getContext()) - dpToPx(getContext(), 8);
      }
      globalLayoutListener = new GlobalLayoutListener(this);
      getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
  }

  /** Shows the drag handle's animation at the given progress, from 0 to 1. */
  public void setAnimationProgress(float progress) {
    animationView.setProgress(progress);
  }

  private void saveOriginalPadding() {
      mSavedElevation = getElevation();
      mSavedPaddingLeft = getPaddingLeft();
      mSavedPaddingTop = getPaddingTop();
      mSavedPaddingRight = getPaddingRight();
      mSavedPaddingBottom = getPaddingBottom();
  }

  int mAvailableWidth = 0;
  int mMaxWidth = 0;
  private float mSavedElevation = 0;
  private int mSavedPaddingLeft = 0;
  private int mSavedPaddingTop = 0;
  private int mSavedPaddingRight = 0;
  private int mSavedPaddingBottom = 0;

  /**
   * Three cases: outside multi-window, the smaller of the given width and the real display width
   * minus navigation bar width, less 8dp; in multi-window landscape, the given width less 40dp; in
   * multi-window portrait, the given width less 8dp. Example at density 2.75: 1200 given, 1080
   * display, 0 nav gives 1080 - 22 = 1058.
   */
  int computeMaxWidth(Activity activity, int dialogPaddingWidth) {
    mAvailableWidth = dialogPaddingWidth;
    int max;

    if (!ScreenUtil.isInMultiWindow(activity)) {
      int displayWidth = ScreenUtil.getRealScreenSize((Context) activity).x;
      int navWidth = ScreenUtil.getNavigationBarWidth(getContext());
      int availableWidth = displayWidth - navWidth;
      int min = Math.min(mAvailableWidth, availableWidth);
      max = min - dpToPx(getContext(), 8);
    } else if (!ScreenUtil.isPortrait(activity)) {
      max = mAvailableWidth - dpToPx(getContext(), 8 * 5);
    } else {
      max = mAvailableWidth - dpToPx(getContext(), 8);
    }
    return max;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize;
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    widthSize = MeasureSpec.getSize(widthMeasureSpec);
    // Only bounded specs are capped, keeping their mode; e.g. EXACTLY 1080 with mMaxWidth 1058
    // becomes EXACTLY 1058. A zero or negative limit leaves the spec unchanged.
    if (mMaxWidth > 0 && widthMode != MeasureSpec.UNSPECIFIED) {
      widthSize = Math.min(mMaxWidth, widthSize);
      widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override public void setOrientation(int orientation) {
    // Ignores the argument so the layout is always vertical.
    super.setOrientation(VERTICAL);
  }

  private static int dpToPx(Context context,
      float valueInDp) {
    DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
    // Adds 0.5 before truncating to round to the nearest pixel, e.g. 8dp at 2.75 gives 22.5,
    // truncated to 22.
    return (int) (valueInDp * mDisplayMetrics.density + 0.5f);
  }

  @Override
  protected void onDetachedFromWindow() {
    if (globalLayoutListener != null) {
      getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
      // Nulling the field keeps a second detach from removing the listener again.
      globalLayoutListener = null;
    }
    super.onDetachedFromWindow();
  }
}
