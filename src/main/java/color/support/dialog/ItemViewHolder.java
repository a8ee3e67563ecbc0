/*
 * Holds a row's TextView so a recycled row needs no lookup.
 */
package color.support.dialog;

import android.widget.TextView;

final class ItemViewHolder {
    TextView text;
}
