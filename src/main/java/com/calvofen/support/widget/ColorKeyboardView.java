/*
 * A LinearLayout that inflates one of two layouts, a full one with a function row (two image
 * buttons and a hint line) or a plain one, chosen by the showFunctionRow attribute, and sets the
 * side buttons' click and accessibility handlers. The styled attributes are read once in the
 * constructor and then recycled. Each measure pass computes equal horizontal padding that centres
 * the keyboard's minimum width, and extends the side buttons' inner padding by the same amount so
 * they sit beside its edges.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import color.support.v7.R;

/**
 * Acts as the click listener for both side buttons.
 */
public class ColorKeyboardView
  extends LinearLayout
  implements View.OnClickListener
{
  private Context mContext;
  private SecurityKeyboardView keyboardView;
  private boolean showFunctionRow;
  private RelativeLayout container;
  private ImageView leftButton;
  private ImageView rightButton;
  private TextView hintView;
  private int imageSpacing;
  private String hintText;
  private int mState = 0;
  private ColorKeyboardListener mListener = null;
  private ColorKeyboardCallback mCallback = null;
  String leftDescription;
  String rightDescription;
  
  public ColorKeyboardView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }
  
  public ColorKeyboardView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    mContext = context;
    // Values come from the XML attributes first, then the theme attribute, then the default widget
    // style; the array must be recycled after the last read.
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ColorKeyboardView, defStyleAttr, R.style.Widget_ColorKeyboardView);
    showFunctionRow = attributes.getBoolean(R.styleable.ColorKeyboardView_showFunctionRow, true);
    imageSpacing = attributes.getDimensionPixelSize(R.styleable.ColorKeyboardView_imageSpacing, 0);
    hintText = attributes.getString(R.styleable.ColorKeyboardView_hintText);
    // The inflated views are attached directly to this layout, so the lookups below find them as
    // its children.
    LayoutInflater.from(context).inflate(showFunctionRow ? R.layout.color_keyboard_view_full : R.layout.color_keyboard_view_plain, this, true);
    // The plain layout must also contain these ids, because the calls below use the results
    // without a null check.
    leftButton = ((ImageView)findViewById(R.id.keyboard_left_button));
    rightButton = ((ImageView)findViewById(R.id.keyboard_right_button));
    keyboardView = ((SecurityKeyboardView)findViewById(R.id.security_keyboard_view));
    container = ((RelativeLayout)findViewById(R.id.keyboard_function_row));
    hintView = ((TextView)findViewById(R.id.keyboard_hint));
    // Showing the row is driven by the same flag that chose the layout.
    container.setVisibility(showFunctionRow ? View.VISIBLE : View.GONE);
    leftButton.setOnClickListener(this);
    rightButton.setOnClickListener(this);
    keyboardView.initialize();
    hintView.setText(hintText);
    // The accessibility delegates receive this view, so these strings are loaded before the
    // delegates are created.
    leftDescription = context.getResources().getString(R.string.keyboard_left_description);
    rightDescription = context.getResources().getString(R.string.keyboard_right_description);
    if (leftButton != null) {
      leftButton.setAccessibilityDelegate(new LeftAccessibilityDelegate(this));
    }
    if (rightButton != null) {
      rightButton.setAccessibilityDelegate(new RightAccessibilityDelegate(this));
    }
    // Every attribute read happens above this call, since the array cannot be used after it is
    // recycled.
    attributes.recycle();
  }
  
  protected void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }
  
  // Centers the keyboard horizontally and lines the side buttons up with its edges.
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int size = View.MeasureSpec.getSize(widthMeasureSpec);
    if (getKeyboardView().getKeyboard() != null)
    {
      // Example: a width spec of 1080 with a keyboard minimum width of 960 gives a padding of 60
      // on each side; the left button then gets an end padding of imageSpacing + 60.
      int padding = (size - getKeyboardView().getKeyboard().getMinWidth()) / 2;
      keyboardView.setPadding(padding, keyboardView.getPaddingTop(), padding, keyboardView.getPaddingBottom());
      // Relative padding is used so that the left button's end and the right button's start face
      // the keyboard in both layout directions.
      leftButton.setPaddingRelative(leftButton.getPaddingStart(), leftButton.getPaddingTop(), imageSpacing + padding, leftButton.getPaddingBottom());
      rightButton.setPaddingRelative(padding + imageSpacing, rightButton.getPaddingTop(), rightButton.getPaddingEnd(), rightButton.getPaddingBottom());
      keyboardView.updateLayout();
    }
    // The padding is set before the superclass measures, so this same pass uses it.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
  
  public void onClick(View view)
  {
    view.getId();
    view.getId();
  }
  
  private SecurityKeyboardView getKeyboardView()
  {
    if (keyboardView != null) {
      return keyboardView;
    }
    return null;
  }
}
