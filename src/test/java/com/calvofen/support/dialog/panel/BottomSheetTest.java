/*
 * Drives a bottom-sheet behavior inside a CoordinatorLayout with synthetic touch streams and
 * checks where the sheet settles: peek, expanded, collapsed after one drag and hidden after
 * another. It also checks that the hidden state survives being saved, sent through a Parcel and
 * restored into fresh views. showSheet stores the coordinator and sheet in fields that drag and
 * dispatch read, so it must run before either.
 */
package com.calvofen.support.dialog.panel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.calvofen.support.widget.ColorDraggableVerticalLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetTest {
    /**
     * The sheet is 300 px tall and peeks 100 px, so in a coordinator of height h the expanded top
     * is h − 300, the collapsed top h − 100 and the hidden top h.
     */
    private static final int SHEET_HEIGHT = 300;
    private static final int PEEK_HEIGHT = 100;

    private CoordinatorLayout coordinator;
    private View sheet;

    /** A panel in a CoordinatorLayout that fills an activity, as an app lays it out. */
    private <B extends ColorBottomSheetBehavior<View>> B showSheet(B behavior, SparseArray<Parcelable> savedState) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        coordinator = new CoordinatorLayout(activity);
        // Both views need ids because saveHierarchyState and restoreHierarchyState key each view's
        // state by id. The second showSheet call finds the saved state only because its new views
        // reuse ids 1 and 2.
        coordinator.setId(1);
        sheet = behavior instanceof ColorGuideBehavior ? new ColorDraggableVerticalLinearLayout(activity) : new FrameLayout(activity);
        sheet.setId(2);
        behavior.setPeekHeight(PEEK_HEIGHT);
        behavior.setHideable(true);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, SHEET_HEIGHT);
        params.setBehavior(behavior);
        coordinator.addView(sheet, params);
        // The restore runs after the behavior is attached and before the first layout, and the
        // assertions afterwards expect the sheet already at its restored position.
        if (savedState != null) {
            coordinator.restoreHierarchyState(savedState);
        }
        activity.setContentView(coordinator);
        ShadowLooper.idleMainLooper();
        return behavior;
    }

    /** Drags the sheet down by dy from a point on it at 100 px/s, lets go and lets it settle. */
    private void drag(int dy) {
        // Every event shares one down time. A move of m px is stamped 10·m ms later, which gives
        // 100 px/s, and the release comes 10 ms after the last move. For dy = 150 that is 15 moves
        // and an up event at 1510 ms.
        long time = SystemClock.uptimeMillis();
        int y = sheet.getTop() + 20;
        dispatch(time, time, MotionEvent.ACTION_DOWN, y);
        for (int moved = 10; moved <= dy; moved += 10) {
            dispatch(time, time + moved * 10, MotionEvent.ACTION_MOVE, y + moved);
        }
        dispatch(time, time + dy * 10 + 10, MotionEvent.ACTION_UP, y + dy);
        // A second of looper time lets the settle finish before the caller reads the top.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void dispatch(long downTime, long time, int action, int y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 50, y, 0);
        coordinator.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void sheetSettlesToEachStateAndRestoresIt() {
        ColorBottomSheetBehavior<View> behavior = showSheet(new ColorBottomSheetBehavior<>(), null);
        int height = coordinator.getHeight();
        assertEquals(height - PEEK_HEIGHT, sheet.getTop());

        behavior.setState(ColorBottomSheetBehavior.STATE_EXPANDED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(height - SHEET_HEIGHT, sheet.getTop());
        assertEquals(ColorBottomSheetBehavior.STATE_EXPANDED, behavior.getState());

        // Let go nearer the peek than the top: it collapses.
        drag(150);
        assertEquals(height - PEEK_HEIGHT, sheet.getTop());
        assertEquals(ColorBottomSheetBehavior.STATE_COLLAPSED, behavior.getState());

        // Pulled down past half the peek: it hides.
        drag(90);
        assertEquals(height, sheet.getTop());
        assertEquals(ColorBottomSheetBehavior.STATE_HIDDEN, behavior.getState());

        SparseArray<Parcelable> saved = new SparseArray<>();
        coordinator.saveHierarchyState(saved);
        Bundle bundle = new Bundle();
        bundle.putSparseParcelableArray("views", saved);
        // Writing the bundle to a Parcel and reading it back sends the saved state through real
        // serialization instead of handing back the same objects.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader lets the bundle unparcel the library's own saved-state classes when the
        // array is read.
        restored.setClassLoader(getClass().getClassLoader());
        parcel.recycle();

        ColorBottomSheetBehavior<View> again = showSheet(new ColorBottomSheetBehavior<>(),
                restored.getSparseParcelableArray("views"));
        assertEquals(ColorBottomSheetBehavior.STATE_HIDDEN, again.getState());
        assertEquals(coordinator.getHeight(), sheet.getTop());
    }

    @Test
    public void guidePanelCollapsesOnADownwardFlingThatWouldHideASheet() {
        // The provider would send a sheet flung down to hidden; the guide panel only collapses.
        ColorGuideBehavior<View> guide = new ColorGuideBehavior<>();
        guide.setHideableProvider(() -> false);
        showSheet(guide, null);
        guide.setState(ColorBottomSheetBehavior.STATE_EXPANDED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // From the expanded top h − 300 the finger stops at h − 250. That is 50 px from expanded
        // and 150 px from collapsed, yet the panel is expected to settle collapsed.
        drag(50);
        assertEquals(coordinator.getHeight() - PEEK_HEIGHT, sheet.getTop());
        assertEquals(ColorBottomSheetBehavior.STATE_COLLAPSED, guide.getState());
    }
}
