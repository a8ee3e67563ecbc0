package color.support.v7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates one of the library's controls as a layout tag would, under the library's theme.
 */
public final class LibraryLayout {
    public static Context context() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ColorSupport);
    }

    /** attributes: pairs of an attribute id and its value as written in a layout. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inflate(Context context, String className, Object... attributes) throws Exception {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < attributes.length; i += 2) {
            builder.addAttribute((Integer) attributes[i], (String) attributes[i + 1]);
        }
        AttributeSet attrs = builder.build();
        return (T) LayoutInflater.from(context).createView(context, className, null, attrs);
    }

    /** Lays the view out at the given size, as its parent would. */
    public static void layout(View view, int width, int height) {
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** What the laid-out view shows. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
