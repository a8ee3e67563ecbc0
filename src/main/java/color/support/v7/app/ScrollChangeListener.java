/*
 * Scroll-change callback that, on each scroll of the view it is attached to, has
 * AlertController.applyScrollIndicators update the given top and bottom indicator views;
 * View.OnScrollChangeListener needs API 23 or later.
 */
package color.support.v7.app;

import android.view.View;

final class ScrollChangeListener
  implements View.OnScrollChangeListener
{
  final View bottomView;
  final AlertController controller;
  final View topView;

  ScrollChangeListener(AlertController controller, View topView, View bottomView)
  {
    this.controller = controller;
    this.topView = topView;
    this.bottomView = bottomView;
  }

  public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
  {
    AlertController.applyScrollIndicators(view, this.topView, this.bottomView);
  }
}
