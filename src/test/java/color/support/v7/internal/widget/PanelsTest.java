/*
 * Checks several library views, each inflated with a few attributes: a gradient layout's rounded
 * fill, a TintImageView's source and background, ListViewCompat's content measuring, and
 * ColorAlertLinearLayout's stroke and outline. Views are laid out at fixed sizes through layout
 * and drawn through draw, and the native graphics mode gives real pixels to read.
 */
package color.support.v7.internal.widget;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.draw;
import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsTest {
    @Test
    public void gradientPanelFillsARoundedRect() throws Exception {
        ColorGradientLinearLayout panel = inflate(context(), ColorGradientLinearLayout.class.getName(),
                R.attr.cornerRadius, "30px");
        layout(panel, 100, 100);
        Bitmap bitmap = draw(panel);
        // (2,2) lies about 39.6 px from the corner circle's centre at (30,30), beyond the 30 px
        // radius, so it must stay clear while the centre is filled white.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(2, 2));
        assertEquals(Color.WHITE, bitmap.getPixel(50, 50));
    }

    @Test
    public void tintImageViewAppliesSourceAndBackground() throws Exception {
        TintImageView image = inflate(context(), TintImageView.class.getName(),
                android.R.attr.src, "@drawable/round_image_placeholder",
                android.R.attr.background, "@drawable/alert_background");
        // The intrinsic widths come from the two drawables; going from 40 to 48 shows that
        // setImageResource replaced the source.
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        assertNotNull(image.getBackground());
        image.setImageResource(R.drawable.round_image_frame);
        assertEquals(48, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void listMeasuresItsContentUpToTheCap() throws Exception {
        Context context = context();
        ListViewCompat list = inflate(context, ListViewCompat.class.getName(),
                android.R.attr.dividerHeight, "2px", android.R.attr.divider, "#FF000000");
        // Every row is a plain 100 by 30 view, whatever its position.
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View row = new View(context);
                row.setLayoutParams(new AbsListView.LayoutParams(100, 30));
                return row;
            }
        });
        int width = MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY);
        // Three 30 px rows and the two 2 px dividers between them give 94, under the 1000 cap;
        // with a cap of 50 the result is the cap.
        assertEquals(3 * 30 + 2 * 2, list.measureContentHeight(width, 1000));
        assertEquals(50, list.measureContentHeight(width, 50));
    }

    @Test
    public void alertPanelDrawsItsOwnStrokeAgainAfterAlertModeWasOff() throws Exception {
        ColorAlertLinearLayout panel = inflate(context(), ColorAlertLinearLayout.class.getName(),
                R.attr.strokeDrawable, "@android:color/holo_red_light");
        layout(panel, 100, 60);
        // A first draw happens before alert mode is on; the check is that turning it on afterwards
        // still shows the stroke.
        draw(panel);
        panel.setAlertMode(true);
        layout(panel, 100, 60);
        // #FFFF4444 is holo_red_light, the stroke drawable, seen at the centre.
        assertEquals(Color.parseColor("#FFFF4444"), draw(panel).getPixel(50, 30));
    }

    @Test
    public void alertPanelClipsToItsRoundedOutline() throws Exception {
        ColorAlertLinearLayout panel = inflate(context(), ColorAlertLinearLayout.class.getName(),
                R.attr.cornerRadius, "20px");
        // Enabled before layout; the outline is then read from the provider once the size is
        // known.
        panel.setOutlineEnabled(true);
        layout(panel, 100, 60);
        assertTrue(panel.getClipToOutline());
        Outline outline = new Outline();
        panel.getOutlineProvider().getOutline(panel, outline);
        Rect bounds = new Rect();
        outline.getRect(bounds);
        // The outline covers the whole 100 by 60 panel, with the 20 px corner radius from the
        // attribute.
        assertEquals(new Rect(0, 0, 100, 60), bounds);
        assertEquals(20f, outline.getRadius(), 0f);
    }
}
