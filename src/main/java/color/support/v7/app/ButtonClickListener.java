/*
 * Handles clicks on the dialog's buttons by sending a copy of the Message stored for the clicked
 * button, then posting message 1 with the dialog to the controller's handler for every click,
 * whichever view it came from.
 */
package color.support.v7.app;

import android.os.Message;
import android.view.View;

final class ButtonClickListener
  implements View.OnClickListener
{
  final AlertController controller;

  ButtonClickListener(AlertController controller)
  {
    this.controller = controller;
  }

  public final void onClick(View view)
  {
    Message message = null;
    // Message.obtain copies the stored message, so the original stays available to send again on
    // later clicks.
    if ((view == this.controller.positiveButton) && (this.controller.positiveMessage != null))
      message = Message.obtain(this.controller.positiveMessage);
    else if ((view == this.controller.negativeButton) && (this.controller.negativeMessage != null))
      message = Message.obtain(this.controller.negativeMessage);
    else if ((view == this.controller.neutralButton) && (this.controller.neutralMessage != null))
      message = Message.obtain(this.controller.neutralMessage);
    if (message != null)
      message.sendToTarget();
    this.controller.handler.obtainMessage(1, this.controller.dialog).sendToTarget();
  }
}
