package color.support.v7.app;

import android.os.Message;
import android.view.View;

/**
 * Turns a click on one of the controller's three buttons into that button's message, then posts a
 * message carrying the dialog.
 */
final class ButtonClickListener
  implements View.OnClickListener
{
  final AlertController controller;

  ButtonClickListener(AlertController paramAlertController)
  {
    this.controller = paramAlertController;
  }

  public final void onClick(View paramView)
  {
    // A copy is sent, so the stored button message survives being recycled after delivery and
    // fires again on later clicks.
    Message localMessage = null;
    if ((paramView == this.controller.positiveButton) && (this.controller.positiveMessage != null))
      localMessage = Message.obtain(this.controller.positiveMessage);
    else if ((paramView == this.controller.negativeButton) && (this.controller.negativeMessage != null))
      localMessage = Message.obtain(this.controller.negativeMessage);
    else if ((paramView == this.controller.neutralButton) && (this.controller.neutralMessage != null))
      localMessage = Message.obtain(this.controller.neutralMessage);
    if (localMessage != null)
      localMessage.sendToTarget();
    // Posted on every click, even when no button message was sent.
    this.controller.handler.obtainMessage(1, this.controller.dialog).sendToTarget();
  }
}
