/*
 * On each scroll of the nested scroll target, sets a header view's alpha and width from how far
 * the target's content has moved up the screen. All inputs and outputs are package-private fields
 * of the StatementBehavior that created it, and StatementBehavior.onStartNestedScroll must have
 * filled them first. The listener picks the first visible child of the target, or the target
 * itself, and reads its screen Y. It maps that Y onto two ranges: one gives the alpha, the other
 * the width.
 */
package com.calvofen.support.view;

import android.view.View;
import android.view.ViewGroup;

final class ScrollChangeListener
  implements View.OnScrollChangeListener
{
    private StatementBehavior behavior;

    ScrollChangeListener(StatementBehavior behavior) {
        this.behavior = behavior;
    }


    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        // Reset on each call, so a child hidden since the last scroll is not measured again.
        this.behavior.scrollChild = null;
        if ((this.behavior.dependencyView instanceof ViewGroup)) {
            ViewGroup group = (ViewGroup)this.behavior.dependencyView;
            if (group.getChildCount() > 0) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                        this.behavior.scrollChild = group.getChildAt(i);
                        break;
                    }
                }
            }
        }
        if (this.behavior.scrollChild == null) {
            this.behavior.scrollChild = this.behavior.dependencyView;
        }
        this.behavior.scrollChild.getLocationOnScreen(this.behavior.location);
        this.behavior.childY = this.behavior.location[1];
        this.behavior.offset = 0;
        // Alpha range example: initialY 500 and alphaDistance 100 give alphaStartY 400. A child at
        // Y 450 gives offset 50 and alpha 0.5. A child at 380 gives full alpha 1.0, and a child at
        // 520 gives 0.
        if (this.behavior.childY < this.behavior.alphaStartY) {
            this.behavior.offset = this.behavior.alphaDistance;
        }
        else if (this.behavior.childY > this.behavior.initialY) {
            this.behavior.offset = 0;
        } else {
            this.behavior.offset = (this.behavior.initialY - this.behavior.childY);
        }
        this.behavior.lastOffset = this.behavior.offset;
        if (!(this.behavior.headerAlpha > 1.0F)) {
            this.behavior.headerAlpha = (Math.abs(this.behavior.lastOffset) / (1.0F * this.behavior.alphaDistance));
            this.behavior.headerView.setAlpha(this.behavior.headerAlpha);
        }
        // Width range example: widthEndY 460 and widthDistance 120 give widthStartY 340. A child
        // at Y 400 gives offset 60 and ratio 0.5. Above 340 the ratio is 1; below 460 it is 0.
        if (this.behavior.childY < this.behavior.widthStartY) {
            this.behavior.offset = this.behavior.widthDistance;
        }
        else if (this.behavior.childY > this.behavior.widthEndY) {
            this.behavior.offset = 0;
        } else {
            this.behavior.offset = (this.behavior.widthEndY - this.behavior.childY);
        }
        this.behavior.lastOffset = this.behavior.offset;
        this.behavior.widthRatio = (Math.abs(this.behavior.lastOffset) / (1.0F * this.behavior.widthDistance));
        // With initialWidth 1000 and widthShrink 48, ratio 0.5 gives 1000 - 24 = 976. Ratio 1
        // restores the full width, and ratio 0 gives the narrowest width, 952.
        this.behavior.headerLayoutParams.width = ((int)(this.behavior.initialWidth - this.behavior.widthShrink * (1.0F - this.behavior.widthRatio)));
        this.behavior.headerView.setLayoutParams(this.behavior.headerLayoutParams);
    }
}
