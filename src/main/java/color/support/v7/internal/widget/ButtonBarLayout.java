/*
 * Lays out a bar of three buttons (android button1, button2 and button3) and two spacer views,
 * either side by side or stacked in a column, and decides which during each measure pass.
 * onMeasure first resolves the buttons, the spacers and the parent's top, content and custom
 * panels, then measures once to learn its width. Unless setStacked was called, it stacks only when
 * some visible button's label, measured with a TextPaint, is wider than an equal share of that
 * width. It then rewrites orientation, layout params, padding, minimum heights, spacer visibility
 * and, when stacked, text colors and backgrounds, and measures again so the new params take
 * effect.
 */
package color.support.v7.internal.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import color.support.v7.R;

public class ButtonBarLayout extends LinearLayout {
    /**
     * Set only by setStacked and never cleared in this class; when true the bar is always
     * vertical, and stacked text colors, single-button backgrounds and stacked spacer rules apply.
     */
    private boolean stacked;
    
    private Context context;
    /**
     * Used only to measure label widths for the stack decision; its text size comes from
     * button_text_size, so the decision is only as accurate as that size matches the buttons' own
     * text size.
     */
    private TextPaint textPaint;
    /**
     * Resolved lazily in onMeasure from android.R.id.button1, button2 and button3; null until the
     * first measure pass.
     */
    private Button positiveButton, negativeButton, neutralButton;
    /**
     * parentView is this view's parent, and topPanel, contentPanel and customPanel are looked up
     * in it; their visibility decides edge padding, spacer visibility and whether a stacked button
     * gets the single-button background.
     */
    private View leftSpacer, rightSpacer, parentView, customPanel;
    private View topPanel, contentPanel;
    
    private int positiveTextColor, neutralTextColor;
    /**
     * minBarHeight is the horizontal bar's minimum height; buttonGap is a spacer's width when
     * horizontal and its height when stacked; barMargin is the top and bottom margin of horizontal
     * spacers.
     */
    private int minBarHeight, buttonGap, barMargin;
    private int buttonPaddingH, stackedPaddingH;        // padding in Left and Right directions
    /**
     * paddingV is the base vertical padding of every stacked button; stackedExtraPadding is added
     * to selected top or bottom edges, and once per such edge to the button's minimum height.
     */
    private int paddingV, stackedExtraPadding;
    private int buttonMinHeight;
    /**
     * stackedSpacerMargin is used as the top margin of leftSpacer in the stacked layout, not as a
     * side margin.
     */
    private int stackedMargin, stackedSpacerMargin;     // margins in Left and Right directions

    public ButtonBarLayout(Context context) {
        this(context, null);
    }

    public ButtonBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        this.context = context;
        textPaint = new TextPaint();

        // Every dimension and color is read once here, so later resource changes are not picked up
        // by an existing instance.
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.button_text_size));
        buttonPaddingH = context.getResources().getDimensionPixelSize(R.dimen.button_padding_horizontal);
        stackedPaddingH = context.getResources().getDimensionPixelSize(R.dimen.stacked_button_padding_horizontal);
        buttonGap = context.getResources().getDimensionPixelSize(R.dimen.button_divider_size);
        buttonMinHeight = context.getResources().getDimensionPixelSize(R.dimen.button_min_height);
        stackedExtraPadding = context.getResources().getDimensionPixelSize(R.dimen.button_extra_padding);
        paddingV = context.getResources().getDimensionPixelSize(R.dimen.button_padding_vertical);
        stackedMargin = context.getResources().getDimensionPixelSize(R.dimen.stacked_divider_margin_horizontal);
        stackedSpacerMargin = context.getResources().getDimensionPixelSize(R.dimen.stacked_divider_margin_top);
        barMargin = context.getResources().getDimensionPixelSize(R.dimen.divider_margin_vertical);

        // positiveTextColor is applied to both the positive and the negative button when stacked.
        positiveTextColor = context.getResources().getColor(R.color.stacked_button_text_color);
        neutralTextColor = context.getResources().getColor(R.color.stacked_neutral_button_text_color);
        minBarHeight = context.getResources().getDimensionPixelSize(R.dimen.button_bar_min_height);
    }

    /**
     * Does not request a layout; the flag takes effect on the next measure pass and cannot be
     * unset.
     */
    public final void setStacked() {
        stacked = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first measure gives getMeasuredWidth a value for the stack decision; its result is
        // replaced by the later super.onMeasure calls.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Views are looked up here rather than in the constructor because the children and parent
        // exist only after inflation and attachment; while any lookup returns null, the whole set
        // is searched again on every pass.
        if (positiveButton == null || negativeButton == null 
                || neutralButton == null || leftSpacer == null 
                || rightSpacer == null || parentView ==null
                || topPanel == null || contentPanel == null
                || customPanel == null) {
            
            positiveButton = (Button) findViewById(android.R.id.button1);
            negativeButton = (Button) findViewById(android.R.id.button2);
            neutralButton = (Button) findViewById(android.R.id.button3);
            leftSpacer = findViewById(R.id.left_spacer);
            rightSpacer = findViewById(R.id.right_spacer);
            // The panels are looked up in the parent, not in this layout, and the cast requires
            // the parent to be a View.
            parentView = (View) getParent();
            topPanel = parentView.findViewById(R.id.top_panel);
            contentPanel = parentView.findViewById(R.id.content_panel);
            customPanel = parentView.findViewById(R.id.custom_panel);
        }
        
        if(!stacked) {
            int totalMeasuredWidth = getMeasuredWidth();
            int visibleBtnCount = countVisibleButtons();
            // Each visible button gets an equal share of the width left after the gaps, less its
            // horizontal padding on both sides; stacking is chosen when any visible label is wider
            // than that share. Example: width 900, three buttons, gap 2 and padding 24 give (900 -
            // 4) / 3 - 48 = 298 - 48 = 250 with integer division, so a 260 px label stacks and a
            // 250 px one does not. With no visible button the result is false.
            boolean shouldStack = (visibleBtnCount != 0)
                    && (((totalMeasuredWidth - (visibleBtnCount - 1) * buttonGap)
                            / visibleBtnCount - (buttonPaddingH << 1))
                            < (int) (isVisible(positiveButton)
                                    ? textPaint.measureText(positiveButton
                                            .getText().toString())
                                    : 0)
                            || (isVisible(negativeButton)
                                    ? (int) textPaint.measureText(negativeButton
                                            .getText().toString())
                                    : 0) > ((totalMeasuredWidth
                                    - (visibleBtnCount - 1) * buttonGap)
                                    / visibleBtnCount - (buttonPaddingH << 1))
                            || (isVisible(neutralButton) ? (int) textPaint
                                    .measureText(neutralButton.getText()
                                            .toString()) : 0) > ((totalMeasuredWidth
                                    - (visibleBtnCount - 1) * buttonGap)
                                    / visibleBtnCount - (buttonPaddingH << 1)));
        
            // The side-by-side path ends with its own measure and returns, so the code after this
            // block runs only when stacked is set or shouldStack is true.
            if(!shouldStack) {
                // Layout params are rewritten only when switching from vertical; a bar that is
                // already horizontal keeps the params it has.
                if(isVertical()) {
                    setOrientation(LinearLayout.HORIZONTAL);
                    setMinimumHeight(minBarHeight);
                    
                    // Spacers become thin full-height dividers buttonGap wide, inset by barMargin
                    // at top and bottom.
                    LinearLayout.LayoutParams lp = 
                            (LinearLayout.LayoutParams) leftSpacer.getLayoutParams();
                    lp.width = buttonGap;
                    lp.height = LayoutParams.MATCH_PARENT;
                    lp.setMarginStart(0);
                    lp.setMarginEnd(0);
                    lp.topMargin = barMargin;
                    lp.bottomMargin = barMargin;
                    leftSpacer.setLayoutParams(lp);
                    // bringChildToFront moves a child to the end of the child list, which in a
                    // LinearLayout is also the layout order; appending leftSpacer, neutral,
                    // rightSpacer and positive in turn leaves negative ahead of them, so with only
                    // these five children the row reads negative, leftSpacer, neutral,
                    // rightSpacer, positive.
                    this.bringChildToFront(leftSpacer);
                    
                    lp = (LinearLayout.LayoutParams) neutralButton.getLayoutParams();
                    // Weight 1 with zero width splits the leftover width equally among the
                    // buttons, and clearing the minimum height lets minBarHeight govern the bar
                    // height.
                    lp.weight = 1;
                    lp.width = 0;
                    lp.height = LayoutParams.MATCH_PARENT;
                    neutralButton.setLayoutParams(lp);
                    neutralButton.setPaddingRelative(buttonPaddingH, 0, 
                            buttonPaddingH, 0);
                    neutralButton.setMinHeight(0);
                    this.bringChildToFront(neutralButton);
                    
                    lp = (LinearLayout.LayoutParams) rightSpacer.getLayoutParams();
                    lp.width = buttonGap;
                    lp.height = LayoutParams.MATCH_PARENT;
                    lp.setMarginStart(0);
                    lp.setMarginEnd(0);
                    lp.topMargin = barMargin;
                    lp.bottomMargin = barMargin;
                    rightSpacer.setLayoutParams(lp);
                    this.bringChildToFront(rightSpacer);
                    
                    lp = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                    lp.weight = 1;
                    lp.width = 0;
                    lp.height = LayoutParams.MATCH_PARENT;
                    positiveButton.setLayoutParams(lp);
                    positiveButton.setPaddingRelative(buttonPaddingH, 0, 
                            buttonPaddingH, 0);
                    positiveButton.setMinHeight(0);
                    this.bringChildToFront(positiveButton);
                    
                    lp = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
                    lp.weight = 1;
                    lp.width = 0;
                    lp.height = LayoutParams.MATCH_PARENT;
                    negativeButton.setLayoutParams(lp);
                    negativeButton.setPaddingRelative(buttonPaddingH, 0, 
                            buttonPaddingH, 0);
                    negativeButton.setMinHeight(0);
                    
                }; {
                    // Spacers act as dividers only between visible buttons: two buttons including
                    // positive show only rightSpacer, two without positive (negative and neutral)
                    // show only leftSpacer, three show both, and one or none shows neither.
                    if(countVisibleButtons() == 2 && isVisible(positiveButton)) {
                        leftSpacer.setVisibility(GONE);
                        rightSpacer.setVisibility(VISIBLE);
                    }
                    
                    else {
                        if(countVisibleButtons() == 2 
                                && !isVisible(positiveButton)) {
                            leftSpacer.setVisibility(VISIBLE);
                            rightSpacer.setVisibility(GONE);
                        }
                    
                    else {
                        if(countVisibleButtons() == 3) {
                            leftSpacer.setVisibility(VISIBLE);
                            rightSpacer.setVisibility(VISIBLE);
                        }
                        
                        else {
                            leftSpacer.setVisibility(GONE);
                            rightSpacer.setVisibility(GONE);
                        }
                    }}
                }
                // Measures again so the changed orientation, params and spacer visibility take
                // effect before returning.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        }
        // Conversion to the column layout happens only from horizontal; a bar already vertical
        // keeps its params from an earlier pass.
        if(!isVertical()) {
            this.setOrientation(VERTICAL);
            this.setMinimumHeight(0);
            
            // Each button fills the width with wrap-content height; neutral, rightSpacer and
            // negative are appended in that order, so leftSpacer and positive stay ahead of them
            // in their existing relative order.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) neutralButton
                    .getLayoutParams();
            lp.weight = 0;
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            neutralButton.setLayoutParams(lp);
            neutralButton.setPaddingRelative(stackedPaddingH, paddingV, 
                    stackedPaddingH, paddingV);
            neutralButton.setMinHeight(buttonMinHeight);
            bringChildToFront(neutralButton);
            
            // Stacked spacers become horizontal lines buttonGap tall, inset by stackedMargin on
            // each side.
            lp = (LinearLayout.LayoutParams) rightSpacer.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = buttonGap;
            lp.setMarginStart(stackedMargin);
            lp.setMarginEnd(stackedMargin);
            lp.topMargin = 0;
            lp.bottomMargin = 0;
            rightSpacer.setLayoutParams(lp);
            bringChildToFront(rightSpacer);
            
            lp = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
            lp.weight = 0;
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            negativeButton.setLayoutParams(lp);
            negativeButton.setPaddingRelative(stackedPaddingH, paddingV, 
                    stackedPaddingH, paddingV + stackedExtraPadding);
            negativeButton.setMinHeight(buttonMinHeight + stackedExtraPadding);
            bringChildToFront(negativeButton);
            
            lp = (LinearLayout.LayoutParams) leftSpacer.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = buttonGap;
            lp.setMarginStart(stackedMargin);
            lp.setMarginEnd(stackedMargin);
            lp.topMargin = stackedSpacerMargin;
            lp.bottomMargin = 0;
            leftSpacer.setLayoutParams(lp);
            
            lp = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
            lp.weight = 0;
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            positiveButton.setLayoutParams(lp);
            positiveButton.setPaddingRelative(stackedPaddingH, 
                    paddingV + stackedExtraPadding, stackedPaddingH, paddingV);
            positiveButton.setMinHeight(buttonMinHeight + stackedExtraPadding);
            
            // Text colors are set only on the switch to vertical and only for a bar marked by
            // setStacked; a bar stacked because of label width keeps its colors.
            if(stacked) {
                // stacked buttons use their own text colors
                positiveButton.setTextColor(positiveTextColor);
                negativeButton.setTextColor(positiveTextColor);
                neutralButton.setTextColor(neutralTextColor);
            }
        }
        // Padding is recomputed on every pass below, since button and panel visibility can change
        // between passes.
        if(stacked){
            // Negative gets extra top padding and height only when no other button and no panel is
            // visible; its bottom padding is always paddingV.
            if (isVisible(negativeButton)) {
                boolean e = isVisible(positiveButton) || isVisible(neutralButton) || 
                        isVisible(topPanel) || isVisible(contentPanel)
                        || isVisible(customPanel);
                negativeButton.setPaddingRelative(stackedPaddingH, 
                        (!e ? paddingV + stackedExtraPadding : paddingV), 
                        stackedPaddingH, paddingV);
                negativeButton.setMinHeight((!e ? buttonMinHeight 
                        + stackedExtraPadding : buttonMinHeight));
            }
            
            // Neutral gets extra bottom padding whenever negative is visible, and extra top
            // padding when neither positive nor any panel is visible. Example: only negative and
            // neutral visible gives top and bottom paddingV + stackedExtraPadding and a minimum
            // height of buttonMinHeight + 2 * stackedExtraPadding.
            if (isVisible(neutralButton)) {
                boolean isVisiblePB = isVisible(positiveButton);
                boolean isVisibleT = isVisible(topPanel);
                boolean isVisibleCP = isVisible(contentPanel);
                boolean isVisibleCP2 = isVisible(customPanel);
                
                if(isVisible(negativeButton)) {
                    neutralButton.setPaddingRelative(
                            stackedPaddingH, 
                            (!isVisiblePB && !isVisibleT && !isVisibleCP 
                                                && !isVisibleCP2 ? 
                                    paddingV + stackedExtraPadding : paddingV), 
                            stackedPaddingH, 
                            paddingV + stackedExtraPadding);
                    neutralButton.setMinHeight((!isVisiblePB && !isVisibleT 
                                        && !isVisibleCP && !isVisibleCP2? 
                                            buttonMinHeight + stackedExtraPadding 
                                                * 2 
                                                : buttonMinHeight 
                                                + stackedExtraPadding));
                    
                } else {
                    neutralButton.setPaddingRelative(
                            stackedPaddingH, 
                            (!isVisiblePB && !isVisibleT && !isVisibleCP 
                                        && !isVisibleCP2? 
                                            paddingV + stackedExtraPadding 
                                                : paddingV), 
                            stackedPaddingH, 
                            paddingV);
                    neutralButton.setMinHeight((!isVisiblePB && !isVisibleT 
                                                && !isVisibleCP && !isVisibleCP2 
                                                    ? buttonMinHeight 
                                                        + stackedExtraPadding : 
                                                            buttonMinHeight));
                }
            }//end of isVisible(neutralButton)
            
            // Positive gets extra top padding only when no panel is visible, and extra bottom
            // padding when exactly one of negative and neutral is visible; with no panel and only
            // negative, its minimum height becomes buttonMinHeight + 2 * stackedExtraPadding.
            if (isVisible(positiveButton)) {
                boolean isVisibleT = isVisible(topPanel);
                boolean isVisibleCP = isVisible(contentPanel);
                boolean isVisibleCP2 = isVisible(customPanel);
                
                if((isVisibleT  || isVisibleCP || isVisibleCP2)) {
                    if(isVisible(negativeButton)) {
                        if(isVisible(neutralButton)) {
                            positiveButton.setPaddingRelative(
                                stackedPaddingH,
                                paddingV, 
                                stackedPaddingH, 
                                paddingV);
                            positiveButton.setMinHeight(buttonMinHeight);
                        } else {
                            positiveButton.setPaddingRelative(
                                    stackedPaddingH,
                                    paddingV, 
                                    stackedPaddingH, 
                                    paddingV + stackedExtraPadding);
                            positiveButton.setMinHeight(buttonMinHeight + stackedExtraPadding);
                        }
                    }
                    
                    else if(isVisible(neutralButton)) {
                        positiveButton.setPaddingRelative(
                                stackedPaddingH,
                                paddingV, 
                                stackedPaddingH, 
                                paddingV + stackedExtraPadding);
                        positiveButton.setMinHeight(buttonMinHeight + stackedExtraPadding);
                    } else {
                        positiveButton.setPaddingRelative(
                                stackedPaddingH,
                                paddingV, 
                                stackedPaddingH, 
                                paddingV);
                        positiveButton.setMinHeight(buttonMinHeight);
                    }
                } else {
                    if(isVisible(negativeButton)) {
                        if(isVisible(neutralButton)) {
                            positiveButton.setPaddingRelative(
                                stackedPaddingH,
                                paddingV + stackedExtraPadding, 
                                stackedPaddingH, 
                                paddingV);
                            positiveButton.setMinHeight(buttonMinHeight + stackedExtraPadding);
                        } else {
                            positiveButton.setPaddingRelative(
                                    stackedPaddingH,
                                    paddingV + stackedExtraPadding, 
                                    stackedPaddingH, 
                                    paddingV + stackedExtraPadding);
                            positiveButton.setMinHeight(buttonMinHeight + stackedExtraPadding * 2);
                        }
                    }
                    
                    else if(isVisible(neutralButton)) {
                        positiveButton.setPaddingRelative(
                                stackedPaddingH,
                                paddingV + stackedExtraPadding, 
                                stackedPaddingH, 
                                paddingV + stackedExtraPadding);
                        positiveButton.setMinHeight(buttonMinHeight + stackedExtraPadding*2);
                    } else {
                        positiveButton.setPaddingRelative(
                                stackedPaddingH,
                                paddingV + stackedExtraPadding, 
                                stackedPaddingH, 
                                paddingV);
                        positiveButton.setMinHeight(buttonMinHeight + stackedExtraPadding);
                    }
                }
            }
        }//end stacked
        /*not stacked*/
        else {
            // Reached only for a bar stacked because of label width; top padding never gets the
            // extra here, and positive gets extra bottom padding only when it is the only visible
            // button.
            if (isVisible(positiveButton)) {
                if(isVisible(neutralButton) || isVisible(negativeButton)) {
                    positiveButton.setPaddingRelative(
                            stackedPaddingH, 
                            paddingV, 
                            stackedPaddingH, 
                            paddingV);
                    positiveButton.setMinHeight(buttonMinHeight);
                } else {
                    positiveButton.setPaddingRelative(
                            stackedPaddingH, 
                            paddingV, 
                            stackedPaddingH, 
                            paddingV + stackedExtraPadding);
                    positiveButton.setMinHeight(buttonMinHeight + stackedExtraPadding);
                }
            }
            // neutral button gets extra bottom padding when no negative button is shown
            if (isVisible(neutralButton)) {
                // Both outer branches set identical values, so positive's visibility does not
                // change the result.
                if (!isVisible(positiveButton)) {
                    if (!isVisible(negativeButton)) {
                        neutralButton.setPaddingRelative(stackedPaddingH, 
                                paddingV, stackedPaddingH, paddingV
                                        + stackedExtraPadding);
                        neutralButton.setMinHeight(buttonMinHeight + stackedExtraPadding);
                    } else {
                        neutralButton.setPaddingRelative(stackedPaddingH, 
                                paddingV, stackedPaddingH, paddingV);
                        neutralButton.setMinHeight(buttonMinHeight);
                    }
                } else {
                    if (!isVisible(negativeButton)) {
                        neutralButton.setPaddingRelative(stackedPaddingH, 
                                paddingV, stackedPaddingH, paddingV
                                        + stackedExtraPadding);
                        neutralButton.setMinHeight(buttonMinHeight + stackedExtraPadding);
                    } else {
                        neutralButton.setPaddingRelative(stackedPaddingH, 
                                paddingV, stackedPaddingH, paddingV);
                        neutralButton.setMinHeight(buttonMinHeight);
                    }
                }
            }
            // negative button always gets extra bottom padding
            if (isVisible(negativeButton)) {
                negativeButton.setPaddingRelative(stackedPaddingH, paddingV,
                        stackedPaddingH, paddingV + stackedExtraPadding);
                negativeButton.setMinHeight(buttonMinHeight + stackedExtraPadding);
            }
        }
        
        //config background style, need to do when stacked
        if(stacked && !isVisible(topPanel) && !isVisible(contentPanel) 
                && !isVisible(customPanel)) {
            if (countVisibleButtons() == 1) {
                Button button = isVisible(positiveButton) ? positiveButton
                        : isVisible(neutralButton) ? neutralButton
                                : negativeButton;
                button.setBackgroundResource(R.drawable.single_button_background);
            } else if (countVisibleButtons() == 2) {
                Button button = isVisible(positiveButton) ? positiveButton
                        : neutralButton;
                button.setBackgroundResource(R.drawable.single_button_background);
            } else if (countVisibleButtons() == 3) {
                positiveButton.setBackgroundResource(R.drawable.single_button_background);
            }
        }
        //config spacer style
        if(stacked){
            // In the stacked layout leftSpacer is always gone; rightSpacer, placed between neutral
            // and negative, shows only when negative is visible and another button or a panel is
            // also visible.
            if (countVisibleButtons() != 0) {
                if (isVisible(negativeButton)) {
                    boolean e = isVisible(neutralButton)
                            || isVisible(positiveButton)
                            || isVisible(topPanel) || isVisible(contentPanel)
                            || isVisible(customPanel);
                    leftSpacer.setVisibility(View.GONE);
                    rightSpacer
                            .setVisibility(e ? View.VISIBLE : View.GONE);
                } else {
                    leftSpacer.setVisibility(View.GONE);
                    rightSpacer.setVisibility(View.GONE);
                }
            }

            else {
                leftSpacer.setVisibility(View.GONE);
                rightSpacer.setVisibility(View.GONE);
            }
        }
        // config spacer style, not stacked
        else {
            if (countVisibleButtons() != 0) {
                // INVISIBLE, unlike GONE, keeps leftSpacer's height and its stackedSpacerMargin
                // top margin as empty space in the column.
                leftSpacer.setVisibility(View.INVISIBLE);
                rightSpacer.setVisibility(View.GONE);
            } else {
                leftSpacer.setVisibility(View.GONE);
                rightSpacer.setVisibility(View.GONE);
            }
        }
        // Final measure with the adjusted params; this result is the one the parent sees.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * 
     * @return the numbers of visible buttons
     */
    private int countVisibleButtons() {
        // Counts only VISIBLE buttons, so the result is 0 to 3; INVISIBLE and GONE buttons are not
        // counted, and every button must already be resolved.
        int number = 0;
        if (isVisible(positiveButton))
            number++;
        if (isVisible(negativeButton))
            number++;
        if (isVisible(neutralButton))
            number++;
        return number;
    }
    
    /**
     * 
     * @return whether in vertical or horizontal
     */
    private boolean isVertical() {
        return getOrientation() == VERTICAL;
    }
    
    /**
     * Only View.VISIBLE counts as visible; a null view throws a NullPointerException.
     */
    private static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
