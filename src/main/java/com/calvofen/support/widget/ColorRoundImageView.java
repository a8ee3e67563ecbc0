/*
 * Draws its image clipped to a circle (shape type 0), a rounded rectangle (type 1), or, for type
 * 2, a composite of the image inside a frame drawable. onDraw never calls the ImageView drawing
 * path and always fills the shape through a BitmapShader. Each image change goes through
 * updateDrawable, which rasterises the drawable, or a placeholder when allowed, into sourceBitmap
 * and builds the shaders. For type 2, createScaledBitmap first paints a rounded content area and
 * the frame into a bitmap of the frame's size. onMeasure sets the circle's diameter and radius,
 * and onSizeChanged sizes the rectangles that the other shapes draw into.
 */
package com.calvofen.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.calvofen.support.util.RoundRectPathBuilder;

import color.support.v7.res.Colors;
import color.support.v7.res.Dimens;
import color.support.v7.res.Drawables;
import color.support.v7.res.Styleable;

/**
 * Color round image view
 *
 */
public class ColorRoundImageView extends ImageView {
    /**
     * Circle diameter in pixels. The one-argument constructor sets it from a default dimension,
     * and afterwards it is the smaller measured side.
     */
    private int viewSize;
    /**
     * Half of viewSize, set only in onMeasure for the circle; it is used as both the centre
     * coordinates and the radius.
     */
    private float radius;
    private float scale;
    private Paint bitmapPaint;
    private Paint borderPaint;
    private Drawable currentDrawable;
    /**
     * Samples sourceBitmap for shapes 0 and 1. scaledShader ends up sampling the frame composite
     * for shape 2.
     */
    private BitmapShader bitmapShader;
    private BitmapShader scaledShader;
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap;
    private Paint strokePaint;
    private Context context;
    // rounding shape type
    private int shapeType;
    // whether show border when round Pictures
    private boolean hasBorder;
    /**
     * Corner radius in pixels for the rounded shapes, 1dp by default; createScaledBitmap replaces
     * it with half of borderWidth.
     */
    private int cornerRadius;
    private int minBitmapSize;

    private Drawable defaultDrawable;
    private int defaultWidth;
    private int defaultHeight;
    /**
     * Side of the square content area inside the frame; borderHeight copies it.
     */
    private int borderWidth;
    private int borderHeight;
    private int drawableWidth;
    private int drawableHeight;
    /**
     * Total margin between frame and content, split in half on each side of contentRect by integer
     * division.
     */
    private int insetSize;

    private final RectF contentRect = new RectF();

    private final RectF baseRect = new RectF();

    /**
     * Read only from XML, where it defaults to true; the one-argument constructor leaves it false.
     */
    private boolean useDefaultDrawable;

    private RectF outerRect;
    private RectF innerRect;
    private Matrix matrix;

    /**
     * Used without XML: shape is the circle, the border stroke is 1 px, and no frame or
     * placeholder is loaded.
     */
    public ColorRoundImageView(Context context) {
        super(context);
        matrix = new Matrix();
        this.context = context;
        // initialize paint brush
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        initStrokePaint();
        // initialize the border brush
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getResources().getColor(Colors.roundImageBorder));
        borderPaint.setStrokeWidth(1.0F);
        borderPaint.setStyle(Paint.Style.STROKE);
        shapeType = 0;
        viewSize = getResources().getDimensionPixelSize(Dimens.roundImageDefaultSize);
        // Runs with useDefaultDrawable still false, so without an image sourceBitmap stays null
        // and the paint's shader is cleared.
        updateDrawable(getDrawable());
    }

    /**
     * Constructor
     * @param context application context
     * @param attrs attribute set
     */
    public ColorRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Construct a new round image view
     *
     * @param context Application context
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     * @see #ColorRoundImageView(android.content.Context, android.util.AttributeSet)
     */
    public ColorRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        matrix = new Matrix();
        this.context = context;
        // initialize paint brush
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        initStrokePaint();
        // initialize the border brush
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2.0F);
        borderPaint.setStyle(Paint.Style.STROKE);

        // The frame's intrinsic size sets the size of the type 2 composite bitmap and of the
        // rectangles built in initRects.
        defaultDrawable = context.getResources().getDrawable(Drawables.roundImageFrame);
        defaultWidth = defaultDrawable.getIntrinsicWidth();
        defaultHeight = defaultDrawable.getIntrinsicHeight();
        borderWidth = (int) context.getResources().getDimension(Dimens.roundImageContentSize);
        borderHeight = borderWidth;
        borderPaint.setColor(getResources().getColor(Colors.roundImageBorder));

        // read the corner radius, shape type and border attributes
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ColorRoundImageView, defStyle, 0);
        cornerRadius =  a.getDimensionPixelSize(Styleable.ColorRoundImageView_cornerRadius, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics()));
        shapeType = a.getInt(Styleable.ColorRoundImageView_shapeType, 0);
        hasBorder = a.getBoolean(Styleable.ColorRoundImageView_hasBorder, false);
        useDefaultDrawable = a.getBoolean(Styleable.ColorRoundImageView_useDefaultDrawable, true);
        // Must follow the reads of defaultWidth and borderWidth, which initRects turns into
        // contentRect.
        initRects();
        updateDrawable(getDrawable());
        a.recycle();
    }

    private void initStrokePaint() {
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(2.0F);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(Colors.roundImageStroke));
    }

    private void initRects() {
        baseRect.set(0.0F, 0.0F, defaultWidth, defaultHeight);
        // Example: a 100 px frame with 80 px content gives insetSize 20 and contentRect (10, 10,
        // 90, 90). The horizontal inset is also applied vertically.
        insetSize = defaultWidth - borderWidth;
        contentRect.set(baseRect);
        contentRect.inset(insetSize / 2, insetSize / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // scale is reset on every frame and stays 1 when there is no bitmap.
        scale = 1.0F;
        if (sourceBitmap != null) {
            switch (shapeType) {
                case 0:
                    // Example: viewSize 120 and a 240x300 bitmap give scale 0.5, so the shorter
                    // side matches the circle's diameter.
                    minBitmapSize = Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    scale = viewSize * 1.0F / minBitmapSize;
                    break;
                case 1:
                    // Cover scaling: a 200x100 view over a 100x100 bitmap gives max(2, 1) = 2, so
                    // both sides are filled and the overflow is cut at the right and bottom.
                    scale = Math.max(getWidth() * 1.0F / sourceBitmap.getWidth(),
                            getHeight() * 1.0F / sourceBitmap.getHeight());
                    break;
                case 2:
                    // Scales the frame-sized composite to the view, for example 1.5 for a 150 px
                    // view and a 100 px frame. This needs outerRect from onSizeChanged and
                    // scaledShader from updateDrawable.
                    scale = Math.max(getWidth() * 1.0F / defaultWidth,
                            getHeight() * 1.0F / defaultHeight);
                    matrix.reset();
                    matrix.setScale(scale, scale);
                    scaledShader.setLocalMatrix(matrix);
                    bitmapPaint.setShader(scaledShader);
                    canvas.drawRect(outerRect, bitmapPaint);
                    return;
                default:
                    break;
            }
            // shader the figure
            matrix.setScale(scale, scale);
            if (bitmapShader != null) {
                bitmapShader.setLocalMatrix(matrix);
                // paint the image through the bitmap shader
                bitmapPaint.setShader(bitmapShader);
            }
        }
        if (shapeType == 0) {
            if (hasBorder) {
                canvas.drawCircle(radius, radius, radius, bitmapPaint);
                // The border circle's centre line is pulled half a pixel inside the image edge.
                canvas.drawCircle(radius, radius, radius - .5F, borderPaint);
            } else {
                canvas.drawCircle(radius, radius, radius, bitmapPaint);
            }
        } else if (shapeType == 1) {
            // Created lazily in case drawing happens before onSizeChanged has set these
            // rectangles.
            if (outerRect == null) {
                outerRect = new RectF(0, 0, getWidth(), getHeight());
            }
            if (innerRect == null) {
                innerRect = new RectF(1, 1, getWidth() - 1, getHeight() - 1);
            }
            if (hasBorder) {
                // draw Rect
                canvas.drawPath(RoundRectPathBuilder.getInstance().buildRoundRect(
                        outerRect, cornerRadius), bitmapPaint);
                canvas.drawPath(RoundRectPathBuilder.getInstance().buildRoundRect(
                        outerRect, cornerRadius), bitmapPaint);
                // The border follows innerRect, one pixel in on every side, with the corner radius
                // reduced by that same pixel.
                canvas.drawPath(RoundRectPathBuilder.getInstance().buildRoundRect(
                        innerRect, cornerRadius - 1.0F), borderPaint);
            } else {
                canvas.drawPath(RoundRectPathBuilder.getInstance().buildRoundRect(
                        outerRect, cornerRadius), bitmapPaint);
            }
        }
    }

    /**
     * Builds the type 2 image: the source scaled to cover the content square, centred on it,
     * clipped to the rounded contentRect, with the frame painted over it, in a bitmap the frame's
     * size.
     */
    private Bitmap createScaledBitmap() {
        matrix.reset();

        float scaleX = (float) (borderWidth * 1.0 / drawableWidth);
        float scaleY = (float) (borderHeight * 1.0 / drawableHeight);
        // Ratios below 1 are raised to 1, so a drawable larger than the content area is cropped
        // rather than shrunk.
        if (scaleX <= 1) {
            scaleX = 1;
        }
        if (scaleY <= 1) {
            scaleY = 1;
        }
        // Taking the larger ratio makes the scaled drawable at least as large as the content
        // square, so dx and dy are zero or negative and centre the overflow.
        float s = Math.max(scaleX, scaleY);

        float dx = (float) (borderWidth - drawableWidth * s) * 0.5F;
        float dy = (float) (borderHeight - drawableHeight * s) * 0.5F;

        matrix.setScale(s, s);
        // Example: borderWidth 80, insetSize 20 and a 40x20 drawable give s = 4, dx = -40 and dy =
        // 0. The int cast truncates toward zero, so the translation is (-29, 10).
        matrix.postTranslate((int) (dx + 0.5F) + insetSize / 2,
                (int) (dy + 0.5F) + insetSize / 2);

        // This shader only paints this bitmap; updateDrawable then replaces scaledShader with one
        // over the returned composite.
        scaledShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        scaledShader.setLocalMatrix(matrix);
        bitmapPaint.setShader(scaledShader);

        Bitmap bitmap = Bitmap.createBitmap(defaultWidth, defaultHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        cornerRadius = borderWidth / 2;
        canvas.drawPath(RoundRectPathBuilder.getInstance().buildRoundRect(
                contentRect, cornerRadius), bitmapPaint);
        // The frame is drawn last so it sits on top of the rounded image.
        defaultDrawable.setBounds(0, 0, defaultWidth, defaultHeight);
        defaultDrawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shapeType == 1 || shapeType == 2) {
            // Rebuilt on each size change so shapes 1 and 2 match the new bounds; innerRect is
            // inset one pixel for the border.
            outerRect = new RectF(0, 0, getWidth(), getHeight());
            innerRect = new RectF(1, 1, getWidth() - 1, getHeight() - 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (shapeType == 0) {
            // Forces a square, so a 200x150 measure gives viewSize 150 and radius 75. A zero side
            // keeps the previous viewSize, which the three-argument constructor leaves at 0.
            int specSize = Math.min(getMeasuredHeight(), getMeasuredWidth());
            viewSize = specSize == 0 ? viewSize : specSize;
            radius = viewSize / 2.0F;
            setMeasuredDimension(viewSize, viewSize);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Keeps the bitmap and shaders in step with the new drawable, because onDraw draws only
        // through shaders.
        updateDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The drawable is resolved here because updateDrawable treats a null argument as no image;
        // resource 0 clears the image, as it does for ImageView.
        updateDrawable(resId == 0 ? null : context.getResources().getDrawable(resId));
    }

    private void updateDrawable(Drawable drawable) {
        // Starts from the drawable ImageView now holds. When both that drawable and the argument
        // exist but differ, the argument wins.
        currentDrawable = getDrawable();
        // If either drawable is missing, the placeholder is shown when useDefaultDrawable is set.
        // Otherwise the previous image is dropped and the view draws as it does with no image.
        if (currentDrawable == null || drawable == null) {
            if (useDefaultDrawable) {
                currentDrawable = getResources().getDrawable(Drawables.roundImagePlaceholder);
            } else {
                sourceBitmap = null;
                bitmapPaint.setShader(null);
                return;
            }
        } else {
            if (currentDrawable != drawable) {
                currentDrawable = drawable;
            }
        }

        // The placeholder is only rasterised here and is never handed to ImageView itself.
        drawableWidth = currentDrawable.getIntrinsicWidth();
        drawableHeight = currentDrawable.getIntrinsicHeight();
        sourceBitmap = drawableToBitmap(currentDrawable);
        if (shapeType == 2) {
            scaledBitmap = createScaledBitmap();
            scaledShader = new BitmapShader(scaledBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        // shader for drawing the source bitmap
        if (sourceBitmap != null) {
            // A new shader is built for each new bitmap, and onDraw applies the per-frame scale to
            // it.
            bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        // Returns the bitmap the drawable already holds.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int h = Math.max(1, drawable.getIntrinsicHeight());
        int w = Math.max(1, drawable.getIntrinsicWidth());
        // Bitmap.createBitmap throws for a width or height <= 0, so a drawable with no intrinsic
        // size (-1) is given a size of 1.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders into the drawable's bounds, so the bounds are first set to cover the whole
        // bitmap.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

}
