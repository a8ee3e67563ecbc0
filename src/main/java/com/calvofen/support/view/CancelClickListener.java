/*
 * Click handler for the statement page's exit view. It reads the page's mListener at click time,
 * so a listener set later still receives onExit; while none is set, it does nothing.
 */
package com.calvofen.support.view;

import android.view.View;

final class CancelClickListener
  implements View.OnClickListener
{
    private ColorFullPageStatement statement;

    CancelClickListener(ColorFullPageStatement statement) {
        this.statement = statement;
    }

    public final void onClick(View view)
    {
        if (this.statement.mListener != null)
        {
            StatementListener listener = this.statement.mListener;
            listener.onExit();
        }
    }
}
