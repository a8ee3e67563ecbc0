package color.support.v7.internal.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import androidx.core.graphics.ColorUtils;
import color.support.v7.R;
import com.calvofen.support.util.ColorViewUtils;
import com.calvofen.support.util.RoundRectPathBuilder;

/**
 * A LinearLayout that fills a rounded rect behind its children and can
 * draw a gradient stroke over it.
 */
public class ColorGradientLinearLayout extends LinearLayout {
    private static final String TAG = ColorGradientLinearLayout.class.getSimpleName();

    public static final CornerSpec CORNERS_ALL = new CornerSpec(true, true);
    public static final CornerSpec CORNERS_NONE = new CornerSpec(false, false);

    private boolean drawStroke;
    private Paint fillPaint;
    private Paint strokePaint;

    /** the left/top/right/bottom bounds of the drawing area. */
    private RectF bounds;

    private int fillColor;
    private LinearGradient gradient;

    private boolean outlineEnabled;
    private CornerSpec cornerStyle = CORNERS_ALL;

    int boundLeft, boundTop, boundRight,
        boundBottom; // border drawing area
    int cornerRadius;

    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    private int strokeWidth = 0;

    private Drawable backgroundDrawable;

    private int topInset = 0;
    private int startColor;
    private int[] gradientColors = new int[3];
    /**
     * Must have the same length as gradientColors for the LinearGradient built in onSizeChanged.
     */
    private float[] gradientStops = new float[] {0.0f, 0.8f, 1.0f};

    /**
     * Constructor
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public ColorGradientLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     * @param context The Context the view is running in, through which it can
     *        access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     */
    public ColorGradientLinearLayout(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        strokeWidth = context.getResources().getDimensionPixelSize(
                R.dimen.gradient_stroke_width);

        startColor = getContext().getResources().getColor(R.color.gradient_stroke_color);
        gradientColors[0] = startColor;
        gradientColors[1] = context.getResources().getColor(R.color.gradient_stroke_color);
        gradientColors[2] = context.getResources().getColor(R.color.gradient_stroke_color);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Low alpha on the stroke paint. The gradient shader is attached later, in onSizeChanged.
        strokePaint.setAlpha(0x0a);

        fillColor = context.getResources().getColor(R.color.gradient_fill_color);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int paintColor;
        if (ColorViewUtils.isNightMode(context)) {
            // in night mode, invert the lightness but keep it at least 0.2, only ever darkening
            paintColor = fillColor;
            float[] hsl = new float[3];
            ColorUtils.colorToHSL(paintColor, hsl);
            // Example: lightness 0.9 becomes max(0.2, 0.1) = 0.2, which is darker, so it is
            // applied. Lightness 0.3 gives 0.7, which is not darker, so the fill color is kept.
            float lightness = Math.max(0.2F, 1.0F - hsl[2]);
            if (lightness < hsl[2]) {
                hsl[2] = lightness;
                paintColor = ColorUtils.HSLToColor(hsl);
            }
        } else {
            paintColor = fillColor;
        }
        fillPaint.setColor(paintColor);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // setAlpha after setColor replaces the color's alpha, so the fill is always opaque.
        fillPaint.setAlpha(0xff);

        Resources res = context.getResources();
        int defaultCornerRadius = res
                .getDimensionPixelSize(R.dimen.layout_corner_radius);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.ColorGradientLinearLayout, defStyleAttr, 0);
        // Falls back to layout_corner_radius when the attribute is not set.
        cornerRadius = ta.getDimensionPixelSize(
                R.styleable.ColorGradientLinearLayout_cornerRadius,
                defaultCornerRadius);

        // default background drawable
        backgroundDrawable = context.getResources().getDrawable(
                R.drawable.alert_background);

        if (ta.hasValue(R.styleable.ColorGradientLinearLayout_backgroundDrawable)) {
            backgroundDrawable = ta
                    .getDrawable(R.styleable.ColorGradientLinearLayout_backgroundDrawable);
        }

        ta.recycle();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Example: height 200, width 400, paddings left 10, top 4, right 10, bottom 6 and topInset
        // 2 give bounds 10, 6, 390, 200 - (6 - 4) = 198.
        boundLeft = paddingLeft;
        boundTop = paddingTop + topInset;
        boundRight = width - paddingRight;
        boundBottom = height - (paddingBottom - paddingTop);
        bounds = new RectF(boundLeft, boundTop, boundRight, boundBottom);

        // Start and end x are equal, so the gradient runs top to bottom across the bounds. MIRROR
        // reflects it outside them.
        gradient = new LinearGradient(boundLeft, boundTop, boundLeft,
                boundBottom, gradientColors, gradientStops,
                Shader.TileMode.MIRROR);
        strokePaint.setShader(gradient);

        if (outlineEnabled) {
            GradientOutlineProvider provider = new GradientOutlineProvider(this);

            setClipToOutline(true);
            setOutlineProvider(provider);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The path is rebuilt on every draw from the bounds set in onSizeChanged, and cornerStyle
        // chooses which corners are rounded.
        Path path = RoundRectPathBuilder.getInstance().buildRoundRect(
                boundLeft, boundTop, boundRight, boundBottom, cornerRadius,
                cornerStyle.topLeft, cornerStyle.topRight, cornerStyle.bottomLeft, cornerStyle.bottomRight);
        // Fill and optional stroke are drawn before super.dispatchDraw, so children paint over
        // them.
        canvas.drawPath(path, fillPaint);

        if (drawStroke) {
            // strokePaint uses FILL_AND_STROKE, so the gradient covers the interior as well as the
            // edge.
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        super.dispatchDraw(canvas);
    }
}
