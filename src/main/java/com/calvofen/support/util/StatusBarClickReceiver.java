/*
 * Each broadcast starts a new search from the decor view, so the view moved is whichever one is
 * scrolled away from its top at that moment.
 */
package com.calvofen.support.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Takes the status-bar tap broadcast and scrolls the activity's first scrolled view back to its top.
 */
final class StatusBarClickReceiver extends BroadcastReceiver {
    final Activity activity;

    StatusBarClickReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        View scrolled = findScrolled(activity.getWindow().getDecorView());
        // A list is moved by selecting row 0; any other view gets a scrollY of 0 and keeps its
        // horizontal offset.
        if (scrolled instanceof AbsListView) {
            ((AbsListView) scrolled).setSelection(0);
        } else if (scrolled != null) {
            scrolled.scrollTo(scrolled.getScrollX(), 0);
        }
    }

    private static View findScrolled(View view) {
        // A view with content above it is returned before its children are searched, so an outer
        // scrolled view wins over one nested inside it.
        if (view.canScrollVertically(-1)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrolled(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
