/*
 * Runnable that updates the top and bottom scroll indicators for the controller's listView through
 * AlertController.applyScrollIndicators, reading that field when it runs rather than when it is
 * created.
 */
package color.support.v7.app;

import android.view.View;

final class ScrollDeferredRunnable
  implements Runnable
{
  final View bottomView;
  final AlertController controller;
  final View topView;

  ScrollDeferredRunnable(AlertController controller, View topView, View bottomView)
  {
    this.controller = controller;
    this.topView = topView;
    this.bottomView = bottomView;
  }

  public final void run()
  {
    AlertController.applyScrollIndicators(this.controller.listView, this.topView, this.bottomView);
  }
}
