package color.support.v7.app;

import android.view.View;

/**
 * Refreshes the top and bottom scroll indicators whenever the watched view scrolls; this listener
 * interface needs API level 23.
 */
final class ScrollChangeListener
  implements View.OnScrollChangeListener
{
  final View bottomView;
  final AlertController controller;
  final View topView;

  ScrollChangeListener(AlertController paramAlertController, View paramView1, View paramView2)
  {
    this.controller = paramAlertController;
    this.topView = paramView1;
    this.bottomView = paramView2;
  }

  public final void onScrollChange(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    AlertController.applyScrollIndicators(paramView, this.topView, this.bottomView);
  }
}
