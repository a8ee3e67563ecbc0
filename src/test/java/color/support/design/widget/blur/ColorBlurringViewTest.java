/*
 * Checks ColorBlurringView where blurring is off: laid over a blue view in a 100 px frame, it must
 * report blur disabled and draw nothing of its own at its centre.
 */
package color.support.design.widget.blur;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.draw;
import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorBlurringViewTest {
    @Test
    public void reportsThatBlurIsOffWithoutTheOsBlur() throws Exception {
        Context context = context();
        FrameLayout frame = new FrameLayout(context);
        View under = new View(context);
        under.setBackgroundColor(Color.BLUE);
        frame.addView(under);
        ColorBlurringView blurring = inflate(context, ColorBlurringView.class.getName());
        // Points the blurring view at the view beneath it; it is added afterwards, so it lies on
        // top.
        blurring.setBlurredView(under);
        frame.addView(blurring);
        // Both children take the frame's default match-parent params, so each is laid out at 100
        // by 100 and draw gets a non-empty size.
        layout(frame, 100, 100);

        // Only the blurring view is drawn, so a transparent centre means it painted nothing, not
        // even a copy of the blue view.
        Bitmap shown = draw(blurring);
        assertFalse(blurring.isBlurEnabled());
        assertEquals(Color.TRANSPARENT, shown.getPixel(50, 50));
    }
}
