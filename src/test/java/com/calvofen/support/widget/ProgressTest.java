package com.calvofen.support.widget;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.layout;
import static com.calvofen.support.widget.ControlsTest.draw;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.appcompat.view.ContextThemeWrapper;

import color.support.v7.R;
import com.calvofen.support.widget.progressbar.ColorHorizontalProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressTest {
    private static final int THEME = Color.parseColor("#FF2F6FD6");

    @Test
    public void loadingViewDrawsItsArcOverTheTrackAtItsCentre() throws Exception {
        ColorLoadingView loading = inflate(context(), ColorLoadingView.class.getName(),
                R.attr.colorLoadingWidth, "24px", R.attr.colorLoadingHeight, "48px");
        layout(loading, 24, 48);
        Bitmap bitmap = draw(loading);
        // A ring of radius 11 around (12, 24): the arc starts near the top, the track shows below.
        assertEquals(THEME, bitmap.getPixel(12, 13));
        assertEquals(Color.parseColor("#1F000000"), bitmap.getPixel(12, 34));
    }

    @Test
    public void transferProgressDrawsItsArcOverItsImage() throws Exception {
        // Created in code, it takes its image and arc colour from the theme's style.
        ColorTransferProgress transfer = new ColorTransferProgress(context(), null);
        transfer.setProgress(25);
        layout(transfer, 40, 40);
        Bitmap bitmap = draw(transfer);
        // A quarter turn, clockwise from the top: the upper right is ringed in the theme colour.
        assertEquals(THEME, bitmap.getPixel(33, 6));
        assertEquals(Color.parseColor("#FFBBDEFB"), bitmap.getPixel(10, 30));
    }

    @Test
    public void transferProgressWithoutAnImageStillLaysOut() {
        // Under a theme without the library's style, the image attribute is unset.
        Context plain = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light);
        ColorTransferProgress transfer = new ColorTransferProgress(plain, null);
        transfer.setProgress(25);
        layout(transfer, 40, 40);
        draw(transfer);
        assertEquals(0, transfer.getMeasuredWidth());
    }

    @Test
    public void circleProgressBarDrawsItsProgress() throws Exception {
        ColorCircleProgressBar circle = inflate(context(), ColorCircleProgressBar.class.getName());
        circle.setProgress(50);
        layout(circle, 40, 40);
        Bitmap bitmap = draw(circle);
        // Half a turn from the top: the right side is filled, the left shows the track.
        assertEquals(THEME, bitmap.getPixel(38, 20));
        assertEquals(Color.parseColor("#1F000000"), bitmap.getPixel(1, 20));
    }

    @Test
    public void horizontalProgressBarFillsUpToItsProgress() throws Exception {
        ColorHorizontalProgressBar bar = inflate(context(), ColorHorizontalProgressBar.class.getName(),
                R.attr.progressColor, "#FF2F6FD6");
        bar.setProgress(30);
        layout(bar, 200, 8);
        Bitmap bitmap = draw(bar);
        assertEquals(THEME, bitmap.getPixel(50, 4));
        assertEquals(Color.argb(12, 0, 0, 0), bitmap.getPixel(100, 4));
    }
}
