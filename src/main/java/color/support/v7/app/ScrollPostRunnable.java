/*
 * Runnable that updates the top and bottom scroll indicators for the controller's scrollView
 * through AlertController.applyScrollIndicators, reading that field only when it runs.
 */
package color.support.v7.app;

import android.view.View;

final class ScrollPostRunnable
  implements Runnable
{
  final View bottomView;
  final AlertController controller;
  final View topView;

  ScrollPostRunnable(AlertController controller, View topView, View bottomView)
  {
    this.controller = controller;
    this.topView = topView;
    this.bottomView = bottomView;
  }

  public final void run()
  {
    AlertController.applyScrollIndicators(this.controller.scrollView, this.topView, this.bottomView);
  }
}
