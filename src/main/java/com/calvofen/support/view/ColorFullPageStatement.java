/*
 * Inflates a fixed layout into this LinearLayout and keeps references to its icon, statement text,
 * scroll views, confirm button and exit text. It then fills the texts from XML attributes. Clicks
 * on the button and the exit view reach whatever StatementListener was last passed to
 * setStatementListener. They go through the package-private mListener field, which both click
 * listener classes read at click time; with no listener set, clicks do nothing.
 */
package com.calvofen.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import color.support.v7.res.Ids;
import color.support.v7.res.Layouts;
import color.support.v7.res.Styleables;

import com.calvofen.support.util.TextScaleUtil;
import com.calvofen.support.widget.ColorButton;
import com.calvofen.support.widget.ColorScrollView;

public class ColorFullPageStatement extends LinearLayout
{
  private ImageView iconView;
  private TextView statementView;
  private ColorScrollView statementScrollView;
  private ColorButton confirmButton;
  private LayoutInflater inflater;
  private ColorScrollView containerScrollView;
  private TextView exitView;
  private Context mContext;
  StatementListener mListener;

  public ColorFullPageStatement(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public ColorFullPageStatement(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr, 0);
        this.mContext = context;
        this.inflater = ((LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // With this view as root, the layout is attached as its children, so the lookups below
        // search those children.
        View view = this.inflater.inflate(Layouts.colorFullPageStatement, this);
        this.statementView = ((TextView)view.findViewById(Ids.statementText));
        this.confirmButton = ((ColorButton)view.findViewById(Ids.confirmButton));
        this.statementScrollView = ((ColorScrollView)view.findViewById(Ids.statementScroll));
        this.containerScrollView = ((ColorScrollView)view.findViewById(Ids.containerScroll));
        this.exitView = ((TextView)view.findViewById(Ids.exitText));
        this.iconView = ((ImageView)view.findViewById(Ids.iconImage));
        // Lets the inner statement scroller pass its scrolls to a nested scrolling parent.
        this.statementScrollView.setNestedScrollingEnabled(true);
        TextScaleUtil.scaleTextSize(this.statementView);
        this.confirmButton.setOnClickListener(new ConfirmClickListener(this));
        this.exitView.setOnClickListener(new CancelClickListener(this));
        TypedArray typedArray = this.mContext.obtainStyledAttributes(attrs, Styleables.ColorFullPageStatement);
        String exitText = typedArray.getString(Styleables.ColorFullPageStatement_exitText);
        String buttonText = typedArray.getString(Styleables.ColorFullPageStatement_buttonText);
        // The statement text is set even when the attribute is absent, giving null text. The
        // button and exit texts keep their layout values unless an attribute supplies one.
        this.statementView.setText(typedArray.getString(Styleables.ColorFullPageStatement_statementText));
        if (buttonText != null)
            this.confirmButton.setText(buttonText);
        if (exitText != null)
            this.exitView.setText(exitText);
        typedArray.recycle();
    }

    public void setStatementListener(StatementListener listener) {
        this.mListener = listener;
    }
}
