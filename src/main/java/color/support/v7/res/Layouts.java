package color.support.v7.res;

import color.support.v7.R;

/** The library's layouts under the name its callers use; each field is the one in {@link R.layout}. */
public final class Layouts {
    public static final int colorFullPageStatement = R.layout.color_full_page_statement;
    public static final int popupListContainer = R.layout.popup_list_container;
    public static final int popupListItem = R.layout.popup_list_item;
    public static final int slide_select_adapter_item = R.layout.slide_select_adapter_item;
    public static final int slide_select_item = R.layout.slide_select_item;
    public static final int slide_select_view = R.layout.slide_select_view;
    public static final int touchSearchPopup = R.layout.touch_search_popup;
    public static final int touchSearchSubPopup = R.layout.touch_search_sub_popup;
}
