/*
 * Caches a popup row's icon and title views, stored in the row's tag.
 */
package com.calvofen.support.widget.popupwindow;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    ImageView icon;
    TextView title;
}
