/*
 * Checks that a page indicator with three dots draws the selected-page marker in the theme colour
 * over the first dot and the other dots in the secondary colour. It then checks that selecting the
 * last page moves the marker there once the main looper's clock has advanced. The activity hosts
 * the indicator at wrap-content size, so its width comes from the dot count and the attributes.
 */
package color.support.v7.widget.pageindicator;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.draw;
import static color.support.v7.LibraryLayout.inflate;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPageIndicatorTest {
    @Test
    public void markerFollowsThePageChange() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorPageIndicator indicator = inflate(context(), ColorPageIndicator.class.getName(),
                R.attr.indicatorWidth, "20px", R.attr.indicatorPadding, "10px", R.attr.secondaryColor, "#FF808080");
        activity.setContentView(indicator, new ViewGroup.LayoutParams(-2, -2));
        indicator.setDotsCount(3);
        ShadowLooper.idleMainLooper();
        // 120 fits three dots of 20 px with 10 px of padding on each side, 3 × (10 + 20 + 10). On
        // that reading the dot centres fall at x = 20, 60 and 100, the points sampled below.
        assertEquals(120, indicator.getWidth());
        int marker = context().getColor(R.color.color_theme_color);
        Bitmap shown = draw(indicator);
        assertEquals(marker, shown.getPixel(20, 10));
        assertEquals(Color.parseColor("#FF808080"), shown.getPixel(100, 10));

        indicator.onPageSelected(2);
        // 400 ms of looper time lets the marker's move finish before the indicator is drawn again.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        shown = draw(indicator);
        assertEquals(Color.parseColor("#FF808080"), shown.getPixel(20, 10));
        assertEquals(marker, shown.getPixel(100, 10));
    }
}
