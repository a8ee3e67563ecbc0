/*
 * List scroll callback that passes the scrolled AbsListView and the top and bottom indicator views
 * to AlertController.applyScrollIndicators on every onScroll call; scroll state changes are
 * ignored.
 */
package color.support.v7.app;

import android.view.View;
import android.widget.AbsListView;

final class ScrollListener
  implements AbsListView.OnScrollListener
{
  final View bottomView;
  final AlertController controller;
  final View topView;

  ScrollListener(AlertController controller, View topView, View bottomView)
  {
    this.controller = controller;
    this.topView = topView;
    this.bottomView = bottomView;
  }

  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    AlertController.applyScrollIndicators(view, this.topView, this.bottomView);
  }

  public final void onScrollStateChanged(AbsListView view, int scrollState)
  {
  }
}
