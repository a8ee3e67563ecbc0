/*
 * Drop-down popup behind ColorSpinner that shows the item list with animator sets in place of
 * window animations. show(int, int) builds and styles the list, installs the touch interceptor and
 * a translucent background, and makes sure the list has a size. It then replaces the spinner's
 * shared animatorSet with an appear animation. performDismiss swaps in a dismiss animation the
 * same way, and onDismissed applies any selection left in pendingPosition. The spinner's instant
 * and detached flags make these animations jump straight to their end, and each listener class
 * built here is handed this object.
 */
package color.support.v7.internal.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.IntProperty;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import color.support.v7.R;
import color.support.v7.widget.ColorPopupWindow;
import color.support.v7.widget.PopupTouchListener;
import color.support.view.util.ViewHelper;

final class SpinnerDropdownPopup extends SpinnerDelegate {
    final ColorSpinner spinner;
    private final IntProperty alphaProperty = new AlphaProperty(this, "alpha");
    private final PopupTouchListener touchInterceptor = new DropDownTouchListener(this);
    /**
     * One drawable is reused across shows; applyBackground recolours it and resets its alpha each
     * time.
     */
    private final ColorDrawable backgroundDrawable = new ColorDrawable();
    private final int alpha;
    int dropdownWidth;
    /**
     * -1 means no selection is pending; onDismissed applies any other value and then resets it.
     */
    int pendingPosition = -1;
    /**
     * While this is true and the spinner has a popup, performDismiss only records the window and
     * builds no dismiss animation.
     */
    boolean animating = false;
    private ColorPopupWindow popupWindow = null;

    public SpinnerDropdownPopup(ColorSpinner spinner, Context context, AttributeSet attrs, int defStyleAttr) {
        super(spinner, context, attrs, defStyleAttr);
        this.spinner = spinner;
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ColorSpinner, defStyleAttr, 0);
        // Converts the popupBackgroundAlpha fraction to the 0 to 255 scale: 0.5 gives 127 once the
        // int cast truncates 127.5, and an unset attribute gives 0.
        alpha = (int) (arr.getFloat(R.styleable.ColorSpinner_popupBackgroundAlpha, 0.0f) * 255);
        arr.recycle();

        setOnItemClickListener(new SpinnerItemClickListener(this, spinner));

        dropdownWidth = spinner.getResources().getDimensionPixelSize(R.dimen.spinner_dropdown_width);
    }

    @Override
    public final void show() {
        super.show();
        configureWindow();
    }

    @Override
    public final void dismiss() {
        // Calls the window's dismiss directly; this class starts its dismiss animation only in
        // performDismiss.
        dropdownWindow.dismiss();
    }

    @Override
    public final void show(int textDirection, int textAlignment) {
        // This is read before show(), so the layout listener and dismiss callback at the end are
        // added only on the first show, not on a re-show while open.
        boolean wasShowing = isShowing();
        computeContentWidth();
        prepareForShow();
        show();
        ListView listView = getListView();
        listView.setDivider(null);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setTextDirection(textDirection);
        listView.setBackgroundColor(spinner.getResources().getColor(R.color.spinner_list_background));
        addPreDrawListener(listView);

        ViewHelper.setTextAlignment(listView, textAlignment);

        setDropDownGravity(spinner.dropDownGravity);

        configureWindow();
        applyBackground();

        ListView list = getListView();
        // Forces the list to fill the popup's width and wrap its content height, and creates
        // params when the list has none.
        ViewGroup.LayoutParams listParams = list.getLayoutParams();
        if (listParams == null) {
            listParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            listParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            listParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        list.setLayoutParams(listParams);
        // A list that has not been laid out yet reports a zero size, so it is measured here to
        // give the animations a measured size to fall back on.
        if (list.getWidth() == 0 || list.getHeight() == 0) {
            list.measure(
                    View.MeasureSpec.makeMeasureSpec(listParams.width, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(listParams.height, View.MeasureSpec.AT_MOST));
        }

        // spinner.animatorSet is shared by the appear and dismiss animations, so the old set is
        // ended first, which jumps it to its final values and runs its end callbacks before it is
        // replaced.
        if (spinner.animatorSet != null) {
            spinner.animatorSet.end();
        }
        spinner.animatorSet = createAppearAnim(getListView(), getBackground());
        spinner.animatorSet.addListener(new PopupDismissAnimatorListener(this, null));
        spinner.animatorSet.start();
        // In instant mode the set is started and then ended at once, so after the reveal setup it
        // jumps straight to its end values.
        if (spinner.instant) {
            spinner.setUpRevealAnimation();
            spinner.animatorSet.end();
        }

        if (wasShowing) {
            return;
        }
        // On the first show only, and only when the spinner has a tree observer, a global layout
        // listener is added, and the same listener is handed to the dismiss callback.
        final ViewTreeObserver viewTreeObserver = spinner.getViewTreeObserver();
        if (viewTreeObserver != null) {
            SpinnerGlobalLayoutListener observerListener = new SpinnerGlobalLayoutListener(this);
            viewTreeObserver.addOnGlobalLayoutListener(observerListener);
            setOnDismissListener(new SpinnerDismissCallback(this, observerListener));
        }
    }

    @Override
    public final void applyWindowAttributes(WindowManager.LayoutParams p) {
        // Zero window animations leave the animator sets as the only show and hide effect.
        p.windowAnimations = 0;
    }

    @Override
    public final void performDismiss(ColorPopupWindow window) {
        popupWindow = window;

        // With a spinner popup set and an animation running, the call only records the window.
        if (spinner.popup != null && animating) {
            return;
        }
        final ColorPopupWindow popup = popupWindow;
        if (spinner.animatorSet != null) {
            spinner.animatorSet.end();
        }
        spinner.animatorSet = createDismissAnim(getListView(), getBackground());
        spinner.animatorSet.addListener(
                new PopupDismissAnimatorListener(this, spinner.detached ? null : popup));
        spinner.animatorSet.start();
        if (spinner.detached) {
            spinner.cleanUpRevealAnimation();
            popup.dismissImmediately();
            spinner.animatorSet.end();
        }
    }

    @Override
    public final void onDismissed() {
        // A pending position is applied only when the spinner animates selection; otherwise it
        // stays set until a later dismiss.
        if (spinner.animateSelection && pendingPosition != -1) {
            spinner.cleanUpPressAnimation();
            spinner.selectPosition(pendingPosition);
            pendingPosition = -1;
        }
    }

    @Override
    protected final int buildDropDown() {
        // A width of -1 becomes the full display width in pixels. A height of -1 becomes the
        // window's maximum available height for the anchor at the current vertical offset, not
        // ignoring bottom decorations. Both are set before super builds the drop-down.
        if (spinner.dropDownWidth == -1) {
            setWidth(spinner.getContext().getResources().getDisplayMetrics().widthPixels);
        }
        if (spinner.dropDownHeight == -1) {
            setHeight(dropdownWindow.getMaxAvailableHeight(getAnchorView(), getVerticalOffset(), false));
        }
        return super.buildDropDown();
    }

    private void configureWindow() {
        dropdownWindow.setTouchInterceptor(touchInterceptor);
        dropdownWindow.setAnimationStyle(0);
    }

    final void applyBackground() {
        backgroundDrawable.setColor(spinner.getResources().getColor(R.color.spinner_popup_background));
        backgroundDrawable.setAlpha(alpha);
        dropdownWindow.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Registers a ListHeightPreDrawListener on the list's own tree observer; a null list is
     * skipped.
     */
    void addPreDrawListener(ListView listView) {
        if (listView == null) {
            return;
        }
        listView.getViewTreeObserver().addOnPreDrawListener(new ListHeightPreDrawListener(this, listView));
    }

    private AnimatorSet createAppearAnim(final ListView listView, final Drawable background) {
        AnimatorSet ret = new AnimatorSet();

        // The three animators start together. The spinner level runs 0 to 1 over 300 ms at once,
        // while the background fades from 0 to 102 and the list fraction runs 0 to 1, both over
        // 350 ms after a 150 ms delay, so the whole set lasts 500 ms.
        ValueAnimator levelAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        levelAnim.setInterpolator(ColorSpinner.INTERPOLATOR_ENTER);
        levelAnim.setDuration(300L);
        levelAnim.addUpdateListener(new SpinnerLevelUpdateListener(this));

        // 102 is the end alpha here and the start alpha of the dismiss fade, so the two animations
        // meet at the same value.
        ValueAnimator alphaAnim = ValueAnimator.ofInt(0, 102);
        alphaAnim.setDuration(350L);
        alphaAnim.setStartDelay(150L);
        alphaAnim.setInterpolator(ColorSpinner.INTERPOLATOR_ACCELERATE);
        alphaAnim.addUpdateListener(new DrawableAlphaUpdateListener(this, background));

        ValueAnimator translateAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        translateAnim.setDuration(350L);
        translateAnim.setStartDelay(150L);
        translateAnim.setInterpolator(ColorSpinner.INTERPOLATOR_DECELERATE);
        translateAnim.addUpdateListener(new ListTranslateUpdateListener(this, listView));

        ret.play(levelAnim).with(alphaAnim).with(translateAnim);
        ret.addListener(new ListFadeAnimatorListener(this, listView, background));
        return ret;
    }

    private AnimatorSet createDismissAnim(final ListView listView, final Drawable background) {
        AnimatorSet set = new AnimatorSet();

        // All three run together for 300 ms with no delay: the background fades from 102 to 0,
        // TranslationUpdateListener slides the list up by its full height, and the spinner level
        // runs from 1 back to 0.
        ValueAnimator alphaAnim = ValueAnimator.ofInt(102, 0);
        alphaAnim.setInterpolator(ColorSpinner.INTERPOLATOR_ACCELERATE);
        alphaAnim.setDuration(300L);
        alphaAnim.addUpdateListener(new AlphaUpdateListener(this, background));

        ValueAnimator translateAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        translateAnim.setInterpolator(ColorSpinner.INTERPOLATOR_DECELERATE);
        translateAnim.setDuration(300L);
        translateAnim.addUpdateListener(new TranslationUpdateListener(this, listView));

        ValueAnimator levelAnim = ValueAnimator.ofFloat(1.0f, 0.0f);
        levelAnim.setDuration(300L);
        levelAnim.setInterpolator(ColorSpinner.INTERPOLATOR_ENTER);
        levelAnim.addUpdateListener(new SpinnerFractionListener(this));

        set.play(alphaAnim).with(translateAnim).with(levelAnim);
        set.addListener(new SpinnerAnimatorListener(this));
        return set;
    }

    // Falls back to the measured size while the view has not been laid out yet.
    static int getViewHeight(View view) {
        int height = view.getHeight();
        return height == 0 ? view.getMeasuredHeight() : height;
    }

    static int getViewWidth(View view) {
        int width = view.getWidth();
        return width == 0 ? view.getMeasuredWidth() : width;
    }
}
