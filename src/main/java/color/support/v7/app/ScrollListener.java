package color.support.v7.app;

import android.view.View;
import android.widget.AbsListView;

final class ScrollListener
  implements AbsListView.OnScrollListener
{
  final View bottomView;
  final AlertController controller;
  final View topView;

  ScrollListener(AlertController paramAlertController, View paramView1, View paramView2)
  {
    this.controller = paramAlertController;
    this.topView = paramView1;
    this.bottomView = paramView2;
  }

  /**
   * Indicators follow the list's position, so they are refreshed on every scroll callback.
   */
  public final void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
    AlertController.applyScrollIndicators(paramAbsListView, this.topView, this.bottomView);
  }

  /**
   * A change of scroll state alone changes nothing the indicators show.
   */
  public final void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
  }
}
