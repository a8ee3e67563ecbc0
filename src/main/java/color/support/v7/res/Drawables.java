package color.support.v7.res;

import color.support.v7.R;

/** The library's drawables under the name its callers use; each field is the one in {@link R.drawable}. */
public final class Drawables {
    public static final int popupBackground = R.drawable.popup_background;
    public static final int roundImageFrame = R.drawable.round_image_frame;
    public static final int roundImagePlaceholder = R.drawable.round_image_placeholder;
    public static final int touchSearchMiddleIcon = R.drawable.touch_search_middle_icon;
    public static final int touchSearchPopupBackground = R.drawable.touch_search_popup_background;
}
