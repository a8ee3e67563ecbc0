// Stand-in for the vendor framework's reflection wrapper over AbsListView
// (com.calvofen.support.reflect.widget.AbsListViewWrapper). It reaches the list's hidden touch mode
// field the same way; a platform that blocks the field makes both calls throw.
package com.calvofen.support.reflect.widget;

import android.widget.AbsListView;

import java.lang.reflect.Field;

public final class AbsListViewWrapper {
    /** AbsListView's TOUCH_MODE_SCROLL: the list is being scrolled by the touch. */
    static final int TOUCH_MODE_SCROLL = 3;

    public static Integer getTouchMode(AbsListView listView) throws ReflectiveOperationException {
        return (Integer) touchModeField().get(listView);
    }

    /**
     * Hands the ongoing touch to the list as a scroll, so its next moves scroll it.
     */
    public static void prepareScroll(AbsListView listView) throws ReflectiveOperationException {
        touchModeField().setInt(listView, TOUCH_MODE_SCROLL);
    }

    private static Field touchModeField() throws NoSuchFieldException {
        Field field = AbsListView.class.getDeclaredField("mTouchMode");
        field.setAccessible(true);
        return field;
    }
}
