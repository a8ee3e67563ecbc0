/*
 * Inflates or builds one library widget per test, lays it out at a fixed size and checks what it
 * draws, measures or reports. The widgets are a button that darkens while pressed, a round image
 * view with and without its placeholder, height-capped layouts, a checkable image button and a
 * like button. The rest are a rotate view, a search view, a rounded frame and a width-capped
 * draggable panel. draw renders a laid-out view into a new bitmap so single pixels can be
 * compared.
 */
package com.calvofen.support.widget;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import color.support.v7.R;
import com.calvofen.support.widget.popupwindow.RoundFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
    /**
     * The view must be laid out with a nonzero size first, or createBitmap throws.
     */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void buttonDarkensWhilePressed() throws Exception {
        ColorButton button = inflate(context(), ColorButton.class.getName(),
                R.attr.colorButtonEffect, "true", R.attr.colorPressedBrightness, "0.5",
                R.attr.color_enabled_color, "#FF8040C0");
        layout(button, 100, 40);
        // (50, 2) sits near the top edge at mid-width, where the enabled colour is expected.
        assertEquals(Color.parseColor("#FF8040C0"), draw(button).getPixel(50, 2));

        button.setPressed(true);
        // 200 ms of looper time lets the press effect finish; the release below gets 400 ms.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The expected colour is each channel halved by the 0.5 brightness: 0x80, 0x40 and 0xC0
        // become 0x40, 0x20 and 0x60.
        assertEquals(Color.parseColor("#FF402060"), draw(button).getPixel(50, 2));

        button.setPressed(false);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(Color.parseColor("#FF8040C0"), draw(button).getPixel(50, 2));
    }

    @Test
    public void roundImageDrawsACircle() throws Exception {
        ColorRoundImageView image = inflate(context(), ColorRoundImageView.class.getName(),
                android.R.attr.src, "@drawable/round_image_placeholder");
        layout(image, 40, 40);
        Bitmap bitmap = draw(image);
        // In the 40 × 40 view the corner pixel (1, 1) lies outside the circle and stays
        // transparent, while the centre shows the placeholder's colour.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
        assertEquals(Color.parseColor("#FF90CAF9"), bitmap.getPixel(20, 20));
    }

    @Test
    public void roundImageBuiltInCodeDrawsAnyDrawable() throws Exception {
        // Built in code with null attributes, it still draws a resource set afterwards.
        ColorRoundImageView styled = new ColorRoundImageView(context(), null, 0);
        styled.setImageResource(R.drawable.round_image_placeholder);
        layout(styled, 40, 40);
        assertEquals(Color.parseColor("#FF90CAF9"), draw(styled).getPixel(20, 20));

        // A colour has no size of its own.
        ColorRoundImageView colour = inflate(context(), ColorRoundImageView.class.getName());
        colour.setImageDrawable(new ColorDrawable(Color.RED));
        layout(colour, 40, 40);
        assertEquals(Color.RED, draw(colour).getPixel(20, 20));
    }

    @Test
    public void roundImageClearedDropsTheOldImage() throws Exception {
        ColorRoundImageView image = inflate(context(), ColorRoundImageView.class.getName());
        image.setImageDrawable(new ColorDrawable(Color.RED));
        // Clearing an image inflated with default attributes brings the placeholder back at the
        // centre.
        image.setImageDrawable(null);
        layout(image, 40, 40);
        assertEquals(Color.parseColor("#FF90CAF9"), draw(image).getPixel(20, 20));

        // Without the placeholder nothing of the old image stays.
        ColorRoundImageView plain = inflate(context(), ColorRoundImageView.class.getName(),
                R.attr.useDefaultDrawable, "false");
        plain.setImageDrawable(new ColorDrawable(Color.RED));
        plain.setImageDrawable(null);
        layout(plain, 40, 40);
        assertTrue(draw(plain).getPixel(20, 20) != Color.RED);
        // Resource 0 clears it too.
        plain.setImageResource(R.drawable.round_image_placeholder);
        plain.setImageResource(0);
        // The view keeps its earlier 40 × 40 layout, so it can be drawn again without another
        // layout call.
        assertTrue(draw(plain).getPixel(20, 20) != Color.parseColor("#FF90CAF9"));
    }

    @Test
    public void maxLinearLayoutCapsItsHeight() throws Exception {
        ColorMaxLinearLayout panel = inflate(context(), ColorMaxLinearLayout.class.getName(),
                R.attr.portraitMaxHeight, "120px", R.attr.landscapeMaxHeight, "120px");
        View child = new View(panel.getContext());
        panel.addView(child, new LinearLayout.LayoutParams(50, 300));
        panel.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The 300 px child is cut to the 120 px limit.
        assertEquals(120, panel.getMeasuredHeight());

        // Without a limit for its orientation it keeps its content's height.
        ColorMaxLinearLayout open = inflate(context(), ColorMaxLinearLayout.class.getName());
        open.addView(new View(open.getContext()), new LinearLayout.LayoutParams(50, 300));
        open.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Without either attribute, the 300 px child sets the height.
        assertEquals(300, open.getMeasuredHeight());
    }

    @Test
    public void scrollViewCapsItsHeight() throws Exception {
        Context context = context();
        ColorScrollView scroll = inflate(context, ColorScrollView.class.getName());
        View child = new View(context);
        // A 100000 px child under an AT_MOST 200000 spec shows that the cap comes from the
        // library's dimension, not from the parent's limit.
        child.setMinimumHeight(100000);
        scroll.addView(child);
        scroll.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200000, MeasureSpec.AT_MOST));
        assertEquals(context.getResources().getDimensionPixelOffset(
                R.dimen.color_tablet_dialog_contentview_max_height), scroll.getMeasuredHeight());
    }

    @Test
    public void checkImageButtonShowsItsCheckedState() throws Exception {
        ColorCheckImageButton button = inflate(context(), ColorCheckImageButton.class.getName());
        button.toggle();
        assertTrue(button.isChecked());
        // Checking is expected to add state_checked to the drawable state, and toggling back to
        // remove it.
        assertTrue(contains(button.getDrawableState(), android.R.attr.state_checked));
        button.toggle();
        assertTrue(!contains(button.getDrawableState(), android.R.attr.state_checked));
    }

    private static boolean contains(int[] states, int state) {
        for (int s : states) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void likeButtonTogglesOnClick() throws Exception {
        ColorLikeButton button = inflate(context(), ColorLikeButton.class.getName());
        button.performClick();
        assertTrue(button.isChecked());
    }

    @Test
    public void rotateViewPresetsItsAnimator() throws Exception {
        ColorRotateView view = inflate(context(), ColorRotateView.class.getName());
        // The duration is expected to be 400 ms before any animation has started.
        assertEquals(400L, view.animate().getDuration());
    }

    @Test
    public void searchViewHandsOutItsTextField() throws Exception {
        ColorSearchView search = inflate(context(), ColorSearchView.class.getName());
        assertEquals(search.findViewById(androidx.appcompat.R.id.search_src_text), search.getSearchSrcTextView());
    }

    @Test
    public void roundFrameLayoutClipsItsChildren() throws Exception {
        // With a 20 px radius, the pixel (1, 1) is about 26.9 px from the corner arc's centre (20,
        // 20), beyond the radius, so it is clipped; the centre shows the red child.
        RoundFrameLayout frame = inflate(context(), RoundFrameLayout.class.getName(), R.attr.radius, "20px");
        View child = new View(frame.getContext());
        child.setBackgroundColor(Color.RED);
        frame.addView(child);
        layout(frame, 100, 100);
        Bitmap bitmap = draw(frame);
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
    }

    @Test
    public void draggablePanelCapsItsWidthToTheScreen() throws Exception {
        Context context = context();
        ColorDraggableVerticalLinearLayout panel = inflate(context,
                ColorDraggableVerticalLinearLayout.class.getName());
        // Offered an exact 100000 px width, the panel still measures to the screen width less 8
        // dp.
        panel.measure(MeasureSpec.makeMeasureSpec(100000, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        // 8 dp converted to pixels with rounding: at density 2 that is (int) (16 + 0.5) = 16.
        int eightDp = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(context.getResources().getDisplayMetrics().widthPixels - eightDp, panel.getMeasuredWidth());
    }
}
