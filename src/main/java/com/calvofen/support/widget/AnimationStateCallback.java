/*
 * Hit tests and bounds read the loading view's width and height fields, so the one virtual item,
 * index 0, spans the whole view.
 */
package com.calvofen.support.widget;

import android.graphics.Rect;

import com.calvofen.support.accessibility.VirtualViewProvider;

/**
 * Shows a ColorLoadingView to accessibility as one item that covers the view and reads its
 * loading description.
 */
final class AnimationStateCallback implements VirtualViewProvider {
    final ColorLoadingView view;

    AnimationStateCallback(ColorLoadingView view) {
        this.view = view;
    }

    @Override
    public int getFocusedIndex() {
        // -1 is also what findItemAt gives outside the view, so no item is reported as focused.
        return -1;
    }

    @Override
    public int findItemAt(float x, float y) {
        // Right and bottom edges are excluded: with width 100, x 99.5 gives item 0 and x 100 gives
        // -1.
        return x >= 0 && x < view.width && y >= 0 && y < view.height ? 0 : -1;
    }

    @Override
    public void onItemClick(int itemIndex) {
    }

    @Override
    public void getItemBounds(int itemIndex, Rect bounds) {
        bounds.set(0, 0, view.width, view.height);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public CharSequence getItemDescription(int itemIndex) {
        return view.contentDescription;
    }

    @Override
    public CharSequence getRootDescription() {
        return null;
    }
}
