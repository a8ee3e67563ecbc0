/*
 * Exposes items drawn inside one host view to accessibility services as virtual views, through the
 * ExploreByTouchHelper callbacks. Each callback asks the VirtualViewProvider for hit testing, item
 * count, bounds, descriptions, selection and clicks. setProvider must therefore be called before
 * accessibility queries arrive. Virtual view ids are the provider's item indices 0 to count - 1.
 */
package com.calvofen.support.accessibility;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import java.util.List;

public final class VirtualViewAccessHelper extends ExploreByTouchHelper {
    /**
     * Scratch rect shared by every populate call; an id outside the item range does not refresh
     * it.
     */
    private final Rect bounds = new Rect();
    private View hostView = null;
    private VirtualViewProvider provider = null;

    public VirtualViewAccessHelper(View forView) {
        super(forView);
        hostView = forView;
    }

    /**
     * Clears accessibility focus from the focused virtual view, if there is one, through the
     * host's node provider.
     */
    public final void announceFocusedItem() {
        int focusedVirtualView = getFocusedVirtualView();
        if (focusedVirtualView != ExploreByTouchHelper.INVALID_ID) {
            getAccessibilityNodeProvider(hostView).performAction(focusedVirtualView,
                    AccessibilityNodeInfoCompat.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
        }
    }

    protected final int getVirtualViewAt(float x, float y) {
        // A negative result from the provider means no item there and is mapped to INVALID_ID.
        int res = provider.findItemAt(x, y);
        if (res >= 0) {
            return res;
        }
        return ExploreByTouchHelper.INVALID_ID;
    }

    protected final void getVisibleVirtualViews(List list) {
        // Every index below getItemCount is reported visible, in order.
        for (int i = 0; i < provider.getItemCount(); i++) {
            list.add(Integer.valueOf(i));
        }
    }

    protected final void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
        event.setContentDescription(provider.getItemDescription(virtualViewId));
    }

    protected final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        Rect itemBoundsNew = bounds;
        if (virtualViewId >= 0 && virtualViewId < provider.getItemCount()) {
            provider.getItemBounds(virtualViewId, itemBoundsNew);
        }
        node.setContentDescription(provider.getItemDescription(virtualViewId));
        node.setBoundsInParent(this.bounds);
        if (provider.getRootDescription() != null) {
            node.setClassName(provider.getRootDescription());
        }
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
        // The provider's focused index is marked selected on its node.
        if (virtualViewId == provider.getFocusedIndex()) {
            node.setSelected(true);
        }
        if (virtualViewId == ExploreByTouchHelper.HOST_ID) {
            node.setEnabled(false);
        }
    }

    protected final boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        boolean handled = false;
        switch (action) {
            // Only clicks are handled and passed to the provider; every other action returns
            // false.
            case AccessibilityNodeInfoCompat.ACTION_CLICK:
                handled = true;
                provider.onItemClick(virtualViewId);
                return handled;
            default:
                break;
        }
        return false;
    }

    public final void setProvider(VirtualViewProvider provider) {
        this.provider = provider;
    }
}
