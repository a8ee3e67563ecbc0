/*
 * Click handler for the statement page's confirm button. It reads the page's mListener at click
 * time, so a listener set later still receives onConfirm; while none is set, it does nothing.
 */
package com.calvofen.support.view;

import android.view.View;

final class ConfirmClickListener
  implements View.OnClickListener
{
    private ColorFullPageStatement statement;

    ConfirmClickListener(ColorFullPageStatement statement) {
        this.statement = statement;
    }

    public final void onClick(View view)
    {
        if (this.statement.mListener != null)
        {
            StatementListener listener = this.statement.mListener;
            listener.onConfirm();
        }
    }
}
