/*
 * Robolectric tests, with native graphics, for ColorAutoCompleteTextView in box mode. The floating
 * label is followed through collapsingHelper's expansion fraction, and through the gap the box's
 * top stroke leaves where the raised label sits, read from drawn pixels. Each focus change is
 * followed by a 300 ms looper advance so the label animation has ended before anything is checked.
 * A separate test checks that android:hint survives inflation in both box and plain fields.
 */
package com.calvofen.support.widget;

import static color.support.v7.LibraryLayout.context;
import static color.support.v7.LibraryLayout.inflate;
import static color.support.v7.LibraryLayout.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import color.support.v7.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextInputTest {
    /**
     * The focused colour equals the strokeColor passed at inflation, and the normal colour is the
     * grey the box uses when unfocused.
     */
    private static final int FOCUSED_STROKE = Color.parseColor("#FF2F6FD6");
    private static final int NORMAL_STROKE = Color.parseColor("#FF757575");

    /** The colour of the box's top edge at x: where the label floats, the box leaves a gap. */
    private static int topEdge(ColorAutoCompleteTextView field, int x) {
        // Each call draws the whole field into a fresh bitmap the field's size.
        Bitmap bitmap = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
        field.draw(new Canvas(bitmap));
        // The sampled row is half the collapsed label's text height plus 2 px; the assertions rely
        // on that row crossing the top stroke, as the focused colour found at x 280 shows.
        return bitmap.getPixel(x, (int) (field.collapsingHelper.getCollapsedTextHeight() / 2) + 2);
    }

    @Test
    public void boxLabelRisesOnFocusAndFallsBackWhenEmpty() throws Exception {
        ColorAutoCompleteTextView field = inflate(context(), ColorAutoCompleteTextView.class.getName(),
                R.attr.boxMode, "true", R.attr.backgroundMode, "2", R.attr.hint, "Name",
                R.attr.strokeWidth, "4px", R.attr.strokeColor, "#FF2F6FD6");
        layout(field, 300, 120);
        // 2 px in from the text's left padding, this point lies under where the raised label
        // starts, so it falls in the stroke's gap.
        int underLabel = field.getCompoundPaddingLeft() + 2;

        field.requestFocus();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // A fraction of 1 means the label is fully raised.
        assertEquals(1.0f, field.collapsingHelper.getExpansionFraction(), 0.0f);
        assertNotEquals(FOCUSED_STROKE, topEdge(field, underLabel));
        assertEquals(FOCUSED_STROKE, topEdge(field, 280));

        field.clearFocus();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Empty and unfocused, the label drops back to fraction 0 and the stroke runs unbroken
        // under it in the normal colour.
        assertEquals(0.0f, field.collapsingHelper.getExpansionFraction(), 0.0f);
        assertEquals(NORMAL_STROKE, topEdge(field, underLabel));

        field.requestFocus();
        // With text present, losing focus leaves the label raised and the gap open.
        field.setText("Ann");
        field.clearFocus();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1.0f, field.collapsingHelper.getExpansionFraction(), 0.0f);
        assertNotEquals(NORMAL_STROKE, topEdge(field, underLabel));
    }

    @Test
    public void fieldsKeepTheirPlainHint() throws Exception {
        // The box field is given android:hint here, unlike the library hint attribute used above,
        // and getHint must still return it unchanged.
        ColorAutoCompleteTextView box = inflate(context(), ColorAutoCompleteTextView.class.getName(),
                R.attr.boxMode, "true", R.attr.backgroundMode, "2", android.R.attr.hint, "Name");
        assertEquals("Name", String.valueOf(box.getHint()));
        ColorAutoCompleteTextView plain = inflate(context(), ColorAutoCompleteTextView.class.getName(),
                android.R.attr.hint, "Name");
        assertEquals("Name", String.valueOf(plain.getHint()));
    }
}
