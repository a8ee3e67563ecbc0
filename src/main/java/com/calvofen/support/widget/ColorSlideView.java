/*
 * A list-row container that holds one content view and lets the user drag it sideways to uncover a
 * strip of action items painted behind it; the constructor builds that strip from a single
 * trash-icon item and sums its size into totalWidth. onInterceptTouchEvent decides whether a
 * gesture is horizontal, and onTouchEvent then moves the content view's scrollX. On release it
 * snaps the row open or closed through the Scroller (stepped by computeScroll) or a spring, or
 * hands it to SwipeAnimator to slide fully out. onDraw reads the same scroll position, totalWidth
 * and the settling, animating and expanding flags to place each item, mirroring every x through a
 * direction sign in right-to-left layouts. setContentView must come before any touch or draw,
 * because the scroll position is read from the content view.
 */
package com.calvofen.support.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.calvofen.support.motion.ScaleUtils;
import com.calvofen.support.reflect.widget.AbsListViewWrapper;
import com.calvofen.support.util.TextScaleUtil;

import java.util.ArrayList;

import color.support.v7.R;

/**
 * Offsets follow the View scrollX convention: in left-to-right layouts a positive value slides the
 * content left and uncovers items at the right edge, and in right-to-left layouts the value is
 * negative and the items appear at the left edge.
 */
public class ColorSlideView extends LinearLayout {
    private Paint textPaint;
    private int itemPadding;
    private int itemMinWidth;
    private int iconPadding;
    /**
     * Untyped list of SlideItem objects; every read casts, and loops bound themselves by
     * itemCount, so updateTotalWidth must run after the list changes.
     */
    private ArrayList items;
    private boolean initialized;
    /**
     * When false, onInterceptTouchEvent never intercepts, and onTouchEvent only handles touches if
     * partialScrollable is set.
     */
    private boolean scrollable;
    private boolean dragEnabled;
    private int textSizeMin;
    private Context context;
    private boolean showShadow;
    private Paint linePaint;
    private Drawable shadowDrawable;
    private Interpolator interpolator;
    /**
     * Posted with a 200 ms delay when an open row is closed by a tap outside the strip while an
     * OnSlideEndListener is set; any earlier pending instance is removed first, so at most one is
     * queued.
     */
    Runnable hideRunnable;
    private int maxFlingVelocity;
    private OnItemClickListener onItemClickListener;
    /**
     * Set when a tap on item 0 starts the full swipe; onDraw then adds hiddenDelta to each item's
     * x.
     */
    boolean expanding;
    private int itemSpacing;
    private boolean partialScrollable;
    private boolean allowFullSwipe;
    private int touchSlop;
    private boolean horizontalDragging;
    private boolean verticalScrollDetected;
    /**
     * True from the moment a release or a tap starts sliding the row out; it blocks a second swipe
     * and partial-mode touches, and onDraw uses it to choose between visibleDelta and hiddenDelta.
     */
    boolean settling;
    /**
     * 0 after settling toward closed, 2 after settling toward the open width.
     */
    private int swipeState;
    /**
     * Scroll position recorded when a fling swipe starts; onDraw's animating branch measures
     * progress from it.
     */
    private int startOffset;
    boolean animating;
    private int cachedHeight;
    private int itemCount;
    /**
     * Width of the fully open strip: the sum of the item widths plus the divider padding on both
     * sides.
     */
    private int totalWidth;
    /**
     * Built lazily on the first draw at totalWidth wide; only its line metrics are used, to find a
     * text baseline.
     */
    private Layout textLayout;
    private String text;
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    /**
     * -1 when no pointer is tracked; set on ACTION_DOWN from pointer index 0.
     */
    private int activePointerId;
    private int lastX;
    private int lastY;
    /**
     * When above 0, onDraw fills the row with this alpha combined with the RGB part of
     * backgroundColor.
     */
    int backgroundAlpha;
    /**
     * Chooses which view scrolls: this view when true, contentView when false; the constructor
     * sets it to false.
     */
    private boolean scrollsSelf;
    private Drawable backgroundDrawable;
    private int selectedIndex;
    private int backgroundColor;
    private boolean deleting;
    private ValueAnimator alphaAnimator;
    private int slideStartX;
    private int slideTargetX;
    private View contentView;
    private boolean showText;
    private boolean showIcon;
    private int pressedItem;
    /**
     * Extra distance past totalWidth beyond which a release slides the row out whatever its
     * velocity; flingSlackRtl is the smaller-distance check used together with a fast fling.
     */
    private int flingSlack;
    private int flingSlackRtl;
    private int downX;
    private int downY;
    private int prevX;
    private int prevY;
    private SpringAnimation springAnimation;
    OnSlideListener slideListener;
    OnSlideEndListener onSlideEndListener;
    /**
     * Static, so every instance shares it; getVisibleLineRange locks on it while reading the clip
     * bounds.
     */
    private static Rect clipRect = new Rect();

    public ColorSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults set before resources are read; textSizeMin, itemMinWidth and iconPadding are
        // overwritten below with dimension resources.
        totalWidth = 0;
        dragEnabled = true;
        scrollable = true;
        textSizeMin = 8;
        allowFullSwipe = true;
        horizontalDragging = false;
        verticalScrollDetected = false;
        settling = false;
        swipeState = 0;
        pressedItem = -1;
        itemMinWidth = 18;
        iconPadding = 20;
        showText = true;
        showIcon = true;
        textLayout = null;
        velocityTracker = null;
        activePointerId = -1;
        scrollsSelf = false;
        this.context = getContext();
        // A software layer is used below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        int fontSize = getResources().getDimensionPixelSize(R.dimen.sesl_sliding_text_default_size);
        // The default text size is scaled by the user's font scale through TextScaleUtil before it
        // is set on textPaint.
        fontSize = (int) TextScaleUtil.scaleFontSize(fontSize, getResources().getConfiguration().fontScale, 2);
        textSizeMin = getResources().getDimensionPixelSize(R.dimen.sesl_sliding_text_min_size);
        flingSlack = getResources().getDimensionPixelSize(R.dimen.sesl_sliding_fling_slack_scaled);
        flingSlackRtl = getResources().getDimensionPixelSize(R.dimen.sesl_sliding_fling_slack_rtl_scaled);
        textPaint = new TextPaint();
        textPaint.setColor(this.context.getResources().getColor(R.color.sesl_sliding_text_color));
        textPaint.setTextSize(fontSize);
        itemPadding = this.context.getResources().getDimensionPixelSize(R.dimen.sesl_sliding_text_item_padding);
        itemMinWidth = this.context.getResources().getDimensionPixelSize(R.dimen.sesl_sliding_text_min_width);
        iconPadding = this.context.getResources().getDimensionPixelSize(R.dimen.sesl_sliding_icon_padding);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        items = new ArrayList();
        ViewConfiguration viewConfiguration = ViewConfiguration.get(this.context);
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        touchSlop = viewConfiguration.getScaledTouchSlop();
        // initialized is a fresh field at this point, so this block runs on every construction and
        // inserts the trash-icon item at index 0.
        if (!initialized) {
            initialized = true;
            items.add(0, new SlideItem(this.context, this.context.getResources().getDrawable(R.drawable.sesl_trash_can_icon)));
            if (textPaint != null) {
                SlideItem item = (SlideItem) items.get(0);
                int textWidth = 0;
                if (item.getText() != null) {
                    // The label width is the measured text plus padding on both sides; for
                    // example, a 60 px label with 12 px padding needs 84 px.
                    textWidth = (int) textPaint.measureText((String) item.getText()) + itemPadding * 2;
                }
                // Widen the item so its label fits
                if (textWidth > item.getWidth()) {
                    item.setWidth(textWidth);
                }
            }
            updateTotalWidth();
        }

        linePaint = new TextPaint();
        linePaint.setStrokeWidth(1.0F);
        linePaint.setColor(this.context.getResources().getColor(R.color.sesl_sliding_item_divider_color));
        linePaint.setAntiAlias(true);
        shadowDrawable = getContext().getResources().getDrawable(R.drawable.sesl_swipe_to_dismiss_side_shadow);
        // The same curve drives the Scroller used by animateScrollTo and the alpha animator.
        interpolator = PathInterpolatorCompat.create(0.133F, 0.0F, 0.3F, 1.0F);
        scroller = new Scroller(this.context, interpolator);
        setOrientation(HORIZONTAL);
        // MATCH_PARENT in both dimensions, as a list row.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        updateTotalWidth();
        text = this.context.getString(R.string.sesl_sliding_dismiss_delete);
        backgroundColor = this.context.getResources().getColor(R.color.sesl_sliding_button_bg_color);
        backgroundDrawable = new ColorDrawable(backgroundColor);
        // Keeps only the low 24 bits, the RGB channels of the ARGB int, so onDraw can OR in its
        // own alpha in the top byte.
        backgroundColor = backgroundColor & 16777215;
        // ObjectAnimator resolves the "Alpha" property name to the drawable's setAlpha and
        // animates it from 0 to 210.
        alphaAnimator = ObjectAnimator.ofInt(backgroundDrawable, "Alpha", new int[]{0, 210});
        alphaAnimator.setInterpolator(interpolator);
        alphaAnimator.addUpdateListener(new AlphaUpdateListener(this));
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.sesl_sliding_item_divider_padding);
        // A LinearLayout skips onDraw by default; without this call, neither the item strip nor
        // the shadow would be painted.
        setWillNotDraw(false);
    }

    /**
     * Recomputes itemCount and totalWidth together; for example, items of 84 and 100 px with an 8
     * px divider padding give 84 + 100 + 16 = 200.
     */
    private void updateTotalWidth() {
        totalWidth = 0;
        itemCount = items.size();

        for (int i = 0; i < itemCount; ++i) {
            totalWidth += ((SlideItem) items.get(i)).getWidth();
        }

        totalWidth += getResources().getDimensionPixelSize(R.dimen.sesl_sliding_item_divider_padding) * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long lineRange;
        int firstLine;
        // The item strip is painted only in scrollable or partial mode and only when there are
        // items; the shadow below is painted regardless.
        if (scrollable || partialScrollable) {
            if (itemCount > 0) {
                canvas.save();
                if (backgroundAlpha > 0) {
                    // Shifting the alpha into the top byte and OR-ing it with the RGB-only color
                    // forms one ARGB int; an alpha of 128 gives a half-transparent fill.
                    canvas.drawColor(backgroundAlpha << 24 | backgroundColor);
                }

                // direction is 1 or -1; every x is multiplied by it, so in RTL, after translating
                // the origin to the right edge, the same formulas place the items at the left
                // edge.
                int direction = isLayoutRtl() ? -1 : 1;
                if (isLayoutRtl()) {
                    canvas.translate((float) getWidth(), 0.0F);
                }

                if (textLayout == null) {
                    // Created once at totalWidth wide and never rebuilt, so later changes to text
                    // or totalWidth do not reach it.
                    textLayout = new StaticLayout(text, (TextPaint) textPaint, totalWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
                }

                lineRange = getVisibleLineRange(canvas);
                // The first line sits in the high 32 bits. The empty range packs to -1L, which
                // reads back here as -1, so the items are skipped when the clip misses the text
                // layout.
                firstLine = (int) (lineRange >>> 32);
                if (firstLine >= 0) {
                    Paint pbg = new Paint();
                    int pbgColor = getResources().getColor(R.color.sesl_sliding_item_bg_color);
                    if (backgroundAlpha > 0) {
                        pbg.setColor(16777215 & pbgColor | backgroundAlpha << 24);
                    } else {
                        pbg.setColor(pbgColor);
                    }

                    pbg.setStyle(Paint.Style.FILL_AND_STROKE);
                    // The item background spans the uncovered area; in LTR with width 1080 and
                    // scroll 200, it covers x 880 to 1080.
                    canvas.drawRect((float) ((getWidth() - getScrollPosition() * direction) * direction), 0.0F, (float) (getWidth() * direction), (float) getHeight(), pbg);
                    // The top of the next line minus the first line's descent gives the first
                    // line's baseline within the layout.
                    int lineTop = textLayout.getLineTop(firstLine + 1) - textLayout.getLineDescent(firstLine);
                    Paint.FontMetrics metrics = textPaint.getFontMetrics();
                    // Ascent is negative in font metrics, so after rounding up, descent minus
                    // ascent is the full glyph height.
                    int textHeight = (int) Math.ceil((double) metrics.descent) - (int) Math.ceil((double) metrics.ascent);

                    for (int i = 0; i < itemCount; ++i) {
                        items.get(i);
                        Drawable drawable = ((SlideItem) items.get(i)).getIcon();
                        int visibleDelta;
                        // visibleDelta is how far a drag has pulled past the open width; each item
                        // gets a share that grows toward lower indices, so the items spread apart.
                        // With one item and 100 px of overscroll, item 0 moves by 1 * 100 / 2 = 50
                        // px.
                        if (getScrollPosition() * direction > totalWidth && !settling) {
                            visibleDelta = getScrollPosition() * direction - totalWidth;
                        } else {
                            visibleDelta = 0;
                        }

                        int hiddenDelta;
                        // While settling, the overscroll goes to hiddenDelta instead, and it is
                        // added whole only when expanding.
                        if (getScrollPosition() * direction > totalWidth && settling) {
                            hiddenDelta = getScrollPosition() * direction - totalWidth;
                        } else {
                            hiddenDelta = 0;
                        }

                        int xOffset;
                        if (animating) {
                            // During a fling swipe, positions are derived from startOffset plus
                            // the fraction of the remaining travel covered so far; the guard keeps
                            // both divisors non-zero.
                            if (itemCount + 1 != 0 && getWidth() - startOffset * direction != 0) {
                                xOffset = getWidth() - startOffset * direction + itemSpacing + (itemCount - i) * (startOffset * direction - totalWidth) / (itemCount + 1) + (itemCount - i) * (startOffset * direction - totalWidth) / (itemCount + 1) * (getScrollPosition() - startOffset) * direction / (getWidth() - startOffset * direction);
                            } else {
                                xOffset = 0;
                            }
                        } else if (expanding) {
                            xOffset = getWidth() - getScrollPosition() * direction + itemSpacing + (itemCount - i) * visibleDelta / (itemCount + 1) + hiddenDelta;
                        } else {
                            // In the resting case, the strip's left edge is width minus scroll
                            // plus itemSpacing; with width 1080, scroll 200 and spacing 8, that is
                            // 888.
                            xOffset = getWidth() - getScrollPosition() * direction + itemSpacing + (itemCount - i) * visibleDelta / (itemCount + 1);
                        }

                        xOffset *= direction;

                        // Adding the widths of all higher-index items puts item 0 at the right end
                        // of the strip and the last item at the left, the same order the tap test
                        // in onTouchEvent uses.
                        for (int j = itemCount - 1; j > i; --j) {
                            xOffset += ((SlideItem) items.get(j)).getWidth() * direction;
                        }

                        int h = getHeight();
                        items.get(i);
                        if (((SlideItem) items.get(i)).getText() != null) {
                            // textPaint is centre-aligned, so x is the item's midpoint; y places
                            // the baseline so that the glyph height is centred on the row.
                            canvas.drawText((String) ((SlideItem) items.get(i)).getText(), (float) (xOffset + ((SlideItem) items.get(i)).getWidth() * direction / 2), (float) (h / 2 + lineTop - textHeight / 2), textPaint);
                        }

                        if (drawable != null) {
                            int iw = drawable.getIntrinsicWidth();
                            int ih = drawable.getIntrinsicHeight();
                            // The icon is centred in its item at its intrinsic size; in RTL the
                            // right edge comes out smaller than the left, so the swap below keeps
                            // the bounds ordered.
                            int imgLeft = xOffset + (((SlideItem) items.get(i)).getWidth() - iw) * direction / 2;
                            int imgTop = (h - ih) / 2;
                            int imgRight = imgLeft + iw * direction;
                            if (imgLeft > imgRight) {
                                int tmp = imgLeft;
                                imgLeft = imgRight;
                                imgRight = tmp;
                            }

                            drawable.setBounds(imgLeft, imgTop, imgRight, imgTop + ih);
                            drawable.draw(canvas);
                        }
                    }
                }

                canvas.restore();
            }
        }

        if (showShadow) {
            canvas.save();
            // The shadow spans the full width along the bottom edge at its intrinsic height, and
            // is drawn outside the RTL translation, so it is not mirrored.
            shadowDrawable.setBounds(0, getHeight() - shadowDrawable.getIntrinsicHeight(), getWidth(), getHeight());
            shadowDrawable.draw(canvas);
            canvas.restore();
        }

    }

    /**
     * Clips the canvas's vertical clip range to the text layout's height and converts it to a
     * packed (first, last) line range; an empty clip or no overlap returns (0, -1).
     */
    private long getVisibleLineRange(Canvas canvas) {
        int top;
        int bottom;
        synchronized (clipRect) {
            if (!canvas.getClipBounds(clipRect)) {
                return packRange(0, -1);
            }
            top = clipRect.top;
            bottom = clipRect.bottom;
        }
        top = Math.max(top, 0);
        // getLineTop at lineCount is the total height of the layout.
        bottom = Math.min(textLayout.getLineTop(textLayout.getLineCount()), bottom);
        if (top >= bottom) {
            return packRange(0, -1);
        } else {
            int first = this.findLineIndex(top);
            int last = this.findLineIndex(bottom);
            return packRange(first, last);
        }
    }

    // First value in the high 32 bits, second in the low 32 bits
    private static long packRange(int first, int last) {
        // last is sign-extended, so a last of -1 fills all 64 bits; for non-negative values, first
        // 2 and last 5 pack to 0x0000000200000005.
        return (long) last | (long) first << 32;
    }

    // Binary search for the last line whose top is not below y
    private int findLineIndex(int y) {
        int min = 0;
        int high = textLayout.getLineCount();
        int low = -1;
        while (high - low > 1) {
            int mid = (high + low) / 2;
            if (textLayout.getLineTop(mid) > y) {
                high = mid;
            } else {
                low = mid;
            }
        }

        if (low < min) {
            low = min;
        }

        return low;
    }

    @Override
    public boolean hasFocusable() {
        if (getVisibility() != VISIBLE) {
            return false;
        } else
            return isFocusable();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollable) {
            return false;
        } else {
            int offset;
            int action = event.getAction();
            // Masks off the pointer index bits.
            action = action & MotionEvent.ACTION_MASK;
            // Up and cancel end the gesture: both direction flags and the pointer are cleared, and
            // nothing is intercepted.
            if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_UP) {
                if (action != MotionEvent.ACTION_DOWN) {
                    // Once a direction is decided, later events follow it: a horizontal drag is
                    // intercepted, and a vertical scroll is left to the children and parent.
                    if (horizontalDragging) {
                        return true;
                    }
                    if (verticalScrollDetected) {
                        return false;
                    }
                }

                if (scrollsSelf) {
                    offset = getScrollX();
                } else {
                    offset = contentView.getScrollX();
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    // A new gesture starts a fresh or cleared velocity tracker and records the
                    // down point as both the origin and the last position.
                    activePointerId = event.getPointerId(0);
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }

                    velocityTracker.addMovement(event);
                    downX = (int) event.getX();
                    lastX = downX;
                    downY = (int) event.getY();
                    lastY = downY;
                    verticalScrollDetected = false;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    int pointerId = this.activePointerId;
                    if (pointerId != -1) {
                        int pointerIndex = event.findPointerIndex(pointerId);
                        int x = (int) event.getX(pointerIndex);
                        int dx = x - lastX;
                        int xDiff = Math.abs(dx);
                        int y = (int) event.getY(pointerIndex);
                        // xDiff is the change since the last event, while yDiff is the total since
                        // the down point. With a slop of 16, a 20 px step after 8 px of vertical
                        // travel counts as horizontal, because 20 > 16 and 10 > 8.
                        int yDiff = Math.abs(y - downY);
                        lastX = x;
                        lastY = y;
                        if (xDiff > touchSlop && (float) xDiff * 0.5F > (float) yDiff) {
                            horizontalDragging = true;
                            ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }

                            // lastX moves to the slop edge beside the down point, for example 116
                            // after a rightward start at 100 with slop 16, so the first scroll
                            // step does not jump by the whole slop.
                            lastX = dx > 0 ? downX + touchSlop : downX - touchSlop;
                            lastY = y;
                        } else if (yDiff > touchSlop) {
                            verticalScrollDetected = true;
                        }

                        if (horizontalDragging) {
                            ensureVelocityTracker();
                            velocityTracker.addMovement(event);
                            if (Math.abs(offset) < totalWidth && itemCount != 1) {
                                // The content follows the finger at 4/7 of its movement inside the
                                // strip with more than one item, otherwise at 3/7. Integer
                                // division truncates toward zero: a dx of -35 adds 20 or 15 to the
                                // offset.
                                offset -= dx * 4 / 7;
                            } else {
                                offset -= dx * 3 / 7;
                            }

                            // LTR offsets must be 0 or more and RTL offsets 0 or less; a wrong sign
                            // snaps to 0 and the size is capped at totalWidth.
                            if ((isLayoutRtl() || offset >= 0) && (!isLayoutRtl() || offset <= 0)) {
                                if (Math.abs(offset) > totalWidth) {
                                    offset = isLayoutRtl() ? -totalWidth : totalWidth;
                                }
                            } else {
                                offset = 0;
                            }

                            if (scrollsSelf) {
                                scrollTo(offset, 0);
                            } else {
                                contentView.scrollTo(offset, 0);
                            }
                        }
                    }
                }

                return horizontalDragging;
            } else {
                horizontalDragging = false;
                verticalScrollDetected = false;
                activePointerId = -1;
                return false;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // In partial mode a gesture is accepted only when nothing is settling and the down lands
        // in the uncovered area: at x >= width - scroll in LTR, or x <= totalWidth in RTL.
        if (!scrollable) {
            if (!partialScrollable) {
                return false;
            }

            if (settling) {
                return false;
            }

            if (action == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                if (isLayoutRtl()) {
                    if ((double) x > (double) totalWidth) {
                        return false;
                    }
                } else if ((double) x < (double) (getWidth() - getScrollPosition())) {
                    return false;
                }
            }
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        int offset;

        if (scrollsSelf) {
            offset = getScrollX();
        } else {
            offset = contentView.getScrollX();
        }

        ensureVelocityTracker();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A running snap is stopped so the finger picks up the row where it currently is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                activePointerId = event.getPointerId(0);
                downX = (int) event.getX();
                lastX = downX;
                downY = (int) event.getY();
                lastY = downY;
                ViewParent parent = getParent();
                if (parent != null && scrollable) {
                    ViewGroup parentGroup = (ViewGroup) parent;
                    // The down is also sent to the parent in the parent's coordinate space by
                    // shifting it by this row's position minus the parent's scroll, then shifted
                    // back so the rest of this method sees the original coordinates.
                    float offsetX4Cancel = (float) (parentGroup.getScrollX() - this.getLeft());
                    float offsetY4Cancel = (float) (parentGroup.getScrollY() - this.getTop());
                    event.offsetLocation(-offsetX4Cancel, -offsetY4Cancel);
                    parentGroup.onTouchEvent(event);
                    event.offsetLocation(offsetX4Cancel, offsetY4Cancel);
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaX is measured before lastX is updated; the horizontal test here uses a
                // fixed 8 px and a 0.8 ratio, instead of the interceptor's touch slop and 0.5.
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                int index = event.findPointerIndex(activePointerId);
                int pointerX = (int) event.getX(index);
                int pointerDeltaX = pointerX - lastX;
                int xDiff = Math.abs(pointerDeltaX);
                int pointerY = (int) event.getY(index);
                int yDiff = Math.abs(pointerY - downY);
                lastX = pointerX;
                lastY = pointerY;
                if (xDiff > 8 && (float) xDiff * 0.8F > (float) yDiff) {
                    horizontalDragging = true;
                    lastX = pointerDeltaX > 0 ? downX + 8 : downX - 8;
                    lastY = y;
                }

                if (horizontalDragging && deltaX != 0 && scrollable) {
                    // Past the item area the drag is damped
                    if (Math.abs(offset) >= totalWidth) {
                        if (isLayoutRtl()) {
                            // ScaleUtils.scaleByOffset receives the finger delta, how far the row
                            // already is past the strip, and the space left beyond the strip.
                            offset -= ScaleUtils.scaleByOffset(deltaX, -offset, getWidth() - totalWidth);
                        } else {
                            offset -= ScaleUtils.scaleByOffset(deltaX, -(offset - totalWidth), getWidth() - totalWidth);
                        }
                    } else {
                        // Inside the strip the content follows the finger one to one.
                        offset -= deltaX;
                    }

                    parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                        ((View) parent).setPressed(false);
                    }

                    this.setPressed(false);
                    // Only the sign is enforced here; unlike the interceptor, nothing caps the
                    // offset at totalWidth, so a drag can pull past the strip.
                    if ((isLayoutRtl() || offset >= 0) && (!isLayoutRtl() || offset <= 0)) {
                        Math.abs(offset);
                    } else {
                        offset = 0;
                    }

                    if (scrollsSelf) {
                        scrollTo(offset, 0);
                    } else {
                        contentView.scrollTo(offset, 0);
                    }

                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }

                    // A consumed drag returns here, so the tail that records prevX and feeds the
                    // tracker is skipped for this event.
                    return true;
                }

                if (deltaY != 0) {
                    parent = getParent();
                    if (parent != null) {
                        // A vertical move of more than 6 px without a horizontal drag gives the
                        // gesture back to the parent list; the list preparation goes through
                        // AbsListViewWrapper, and any exception it throws is printed and ignored.
                        if (!horizontalDragging && (deltaY > 6 || deltaY < -6)) {
                            parent.requestDisallowInterceptTouchEvent(false);
                            if (parent instanceof ListView) {
                                try {
                                    AbsListViewWrapper.prepareScroll((AbsListView) parent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        ((View) parent).setPressed(false);
                        this.setPressed(false);
                    }
                }
                break;

            case MotionEvent.ACTION_UP: {
                int targetX = 0;
                // && binds tighter than ||, so this runs when scrollable, or in partial mode when
                // the position lies strictly between closed and fully open.
                if (this.scrollable || this.partialScrollable && this.getScrollPosition() != 0 && Math.abs(this.getScrollPosition()) != this.totalWidth) {
                    VelocityTracker tracker = this.velocityTracker;
                    // Velocity is in pixels per second and capped at the system's maximum fling
                    // velocity.
                    tracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    int initialVelocity = (int) tracker.getXVelocity(this.activePointerId);

                    boolean dragOverThreshold;
                    boolean flingBack;
                    checkLtrFling:
                    {
                        // Only an LTR release flung left faster than 1000 px/s and past totalWidth
                        // + flingSlackRtl sets this.
                        if (initialVelocity < -1000) {
                            if (!this.isLayoutRtl() && Math.abs(this.getScrollPosition()) > this.totalWidth + this.flingSlackRtl) {
                                dragOverThreshold = true;
                                break checkLtrFling;
                            }
                        }

                        dragOverThreshold = false;
                    }

                    boolean flingForward;
                    // The row slides out on that fling, or on any release past totalWidth +
                    // flingSlack.
                    if (!dragOverThreshold && Math.abs(this.getScrollPosition()) <= this.totalWidth + this.flingSlack) {
                        flingForward = false;
                    } else {
                        flingForward = true;
                    }

                    if (!flingForward) {
                        checkRtlFling:
                        {
                            // The RTL mirror: a rightward fling faster than 1000 px/s past
                            // totalWidth + flingSlackRtl.
                            if (initialVelocity > 1000) {
                                if (this.isLayoutRtl() && Math.abs(this.getScrollPosition()) > this.totalWidth + this.flingSlackRtl) {
                                    flingBack = true;
                                    break checkRtlFling;
                                }
                            }

                            flingBack = false;
                        }

                        if (!flingBack && Math.abs(this.getScrollPosition()) <= this.totalWidth + this.flingSlack) {
                            // Otherwise the row snaps to the nearer end: with totalWidth 200, an
                            // offset of 120 opens to 200 and an offset of 90 closes to 0.
                            if ((double) (Math.abs(offset) - this.totalWidth * 0.5D) > 0.0D) {
                                if (this.isLayoutRtl()) {
                                    targetX = -this.totalWidth;
                                } else {
                                    targetX = this.totalWidth;
                                }
                            } else {
                                targetX = 0;
                            }
                        } else {
                            // Sliding out marks the row as settling and records where the slide
                            // began, for onDraw's animating branch.
                            this.settling = true;
                            this.startOffset = this.getScrollPosition();
                            this.startSwipeAnimation(this.contentView);
                            targetX = 0;
                        }
                    } else {
                        this.settling = true;
                        this.startOffset = this.getScrollPosition();
                        this.startSwipeAnimation(this.contentView);
                        targetX = 0;
                    }

                    if (!this.settling) {
                        // Released past the open width in LTR while snapping open, the row returns
                        // to totalWidth on a spring with damping 1 and stiffness 200 instead of
                        // the Scroller; SettleEndListener is attached to its end.
                        if (this.getScrollPosition() > this.totalWidth && targetX == this.totalWidth) {
                            this.swipeState = targetX == 0 ? 0 : 2;
                            SpringForce springForce = new SpringForce((float) targetX).setDampingRatio(1.0F).setStiffness(200.0F);
                            this.springAnimation = new SpringAnimation(this.contentView, DynamicAnimation.SCROLL_X).setSpring(springForce);
                            this.springAnimation.start();
                            this.springAnimation.addEndListener(new SettleEndListener(this));
                        } else {
                            this.animateScrollTo(targetX);
                            this.swipeState = targetX == 0 ? 0 : 2;
                        }
                    }
                }

                boolean openTrashDrawer;
                // Taps on items and outside the strip are recognised only when the row rests
                // exactly at the open width.
                if (Math.abs(this.getScrollPosition()) == this.totalWidth) {
                    if (isLayoutRtl()) {
                        // Here openTrashDrawer means both the down and the up point fall inside
                        // the strip.
                        openTrashDrawer = downX < this.totalWidth && x < this.totalWidth;
                    } else {
                        openTrashDrawer = downX > this.getWidth() - this.totalWidth && x > this.getWidth() - this.totalWidth;
                    }

                    if (openTrashDrawer) {
                        // Find the item under both the down and the up position
                        for (int i = 0; i < itemCount; ++i) {
                            int xOffset = 0;

                            // xOffset sums the widths of the items before i, so item 0 is
                            // outermost. With width 1080 and widths 84 and 100 in LTR, item 0
                            // takes x > 996 and item 1 takes x > 896; the break stops at the first
                            // match.
                            for (int j = 0; j < i; ++j) {
                                xOffset += ((SlideItem) items.get(j)).getWidth();
                            }

                            if (isLayoutRtl() ? downX < ((SlideItem) items.get(i)).getWidth() + xOffset && x < xOffset + ((SlideItem) items.get(i)).getWidth() : downX > this.getWidth() - xOffset - ((SlideItem) items.get(i)).getWidth() && x > this.getWidth() - xOffset - ((SlideItem) items.get(i)).getWidth()) {
                                // Tapping item 0 with full swipe allowed and nothing settling
                                // slides the row from the open width to the full width, marking it
                                // as expanding.
                                if (this.initialized && i == 0 && !this.settling && this.allowFullSwipe) {
                                    this.settling = true;
                                    View swipeContainer = contentView;
                                    this.expanding = true;
                                    int fromX = isLayoutRtl() ? -this.totalWidth : this.totalWidth;
                                    int toX = isLayoutRtl() ? -this.getWidth() : this.getWidth();
                                    this.cachedHeight = this.getMeasuredHeight();
                                    new SwipeAnimator(this, swipeContainer, fromX, toX, this.getHeight()).start();
                                }

                                // The click sound and the listener fire for any matched item,
                                // whether or not a slide started.
                                this.playSoundEffect(SoundEffectConstants.CLICK);
                                if (onItemClickListener != null) {
                                    onItemClickListener.onItemClick((SlideItem) items.get(i), i);
                                }
                                break;
                            }
                        }
                    } else {
                        // In LTR the row closes only when both points lie left of the strip and
                        // the finger moved right by more than totalWidth; with width 1080 and
                        // totalWidth 200, a move from 300 to 560 qualifies. RTL uses the mirrored
                        // test.
                        boolean closeTrashDrawer = downX < this.getWidth() - this.totalWidth && x < this.getWidth() - this.totalWidth && downX - x < -this.totalWidth;
                        if (isLayoutRtl()) {
                            openTrashDrawer = downX > this.totalWidth && x > this.totalWidth && downX - x > this.totalWidth;
                        } else {
                            openTrashDrawer = closeTrashDrawer;
                        }

                        if (openTrashDrawer) {
                            if (this.springAnimation != null) {
                                this.springAnimation.cancel();
                            }

                            if (this.getScrollPosition() != 0) {
                                if (this.onSlideEndListener != null) {
                                    if (this.hideRunnable != null) {
                                        this.removeCallbacks(this.hideRunnable);
                                    }

                                    this.hideRunnable = new HideRunnable(this);
                                    // The end callback waits 200 ms, the same cap animateScrollTo
                                    // puts on the closing scroll.
                                    this.postDelayed(this.hideRunnable, 200L);
                                }

                                this.animateScrollTo(0);
                            }
                        }
                    }
                }

                parent = this.getParent();
                if (parent != null && scrollable) {
                    ViewGroup parentGroup = (ViewGroup) parent;
                    float offsetX4Cancel = (float) (parentGroup.getScrollX() - this.getLeft());
                    float offsetY4Cancel = (float) (parentGroup.getScrollY() - this.getTop());
                    event.offsetLocation(-offsetX4Cancel, -offsetY4Cancel);
                    // The parent sees the real up only when no horizontal drag happened and the
                    // row is closed; otherwise it gets a copied event turned into ACTION_CANCEL,
                    // which is recycled afterwards.
                    if (!horizontalDragging && (isLayoutRtl() ? getScrollPosition() >= 0 : getScrollPosition() <= 0)) {
                        parentGroup.onTouchEvent(event);
                    } else {
                        // The parent gets a cancel instead of the up after a swipe
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        parentGroup.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    event.offsetLocation(offsetX4Cancel, offsetY4Cancel);
                }

                // The tracker is recycled here, after the velocity has been read for this release.
                this.resetTouchState();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                int targetX;
                // A cancel applies the same half-width snap rule as a slow release, with no fling
                // check.
                if ((double) (Math.abs(offset) - this.totalWidth * 0.5D) > 0.0D) {
                    if (this.isLayoutRtl()) {
                        targetX = -this.totalWidth;
                    } else {
                        targetX = this.totalWidth;
                    }
                } else {
                    targetX = 0;
                }

                this.animateScrollTo(targetX);
                this.swipeState = targetX == 0 ? 0 : 2;
                parent = this.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                    Integer state;
                    try {
                        // The parent's touch mode is read through AbsListViewWrapper; on an
                        // exception it is treated as unknown, and the cancel is not forwarded.
                        state = AbsListViewWrapper.getTouchMode((AbsListView) parent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        state = null;
                    }

                    // The cancel is forwarded, in parent coordinates, only to a ListView whose
                    // touch mode reads below 3.
                    if (parent instanceof ListView && state != null && state < 3) {
                        ViewGroup parentGroup = (ViewGroup) parent;
                        float offsetX4Cancel = (float) (parentGroup.getScrollX() - this.getLeft());
                        float offsetY4Cancel = (float) (parentGroup.getScrollY() - this.getTop());
                        event.offsetLocation(-offsetX4Cancel, -offsetY4Cancel);
                        parentGroup.onTouchEvent(event);
                        event.offsetLocation(offsetX4Cancel, offsetY4Cancel);
                    }
                }

                this.resetTouchState();
                break;
            }
            default:
                break;
        }


        // Reached by down, unconsumed moves, up and cancel, each of which is fed to the velocity
        // tracker again here if one is held.
        this.prevX = x;
        this.prevY = y;
        if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(event);
        }

        // Returning true keeps this view receiving the rest of the gesture once it has accepted
        // the down.
        return true;

    }


    /**
     * Leaves activePointerId as it is; only the tracker and the two direction flags are reset.
     */
    private void resetTouchState() {
        this.recycleVelocityTracker();
        this.horizontalDragging = false;
        this.verticalScrollDetected = false;
    }

    private void ensureVelocityTracker() {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }

    }

    private void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }

    }

    /**
     * The target is the full row width, signed by layout direction, so the content slides
     * completely off; the height is also handed to SwipeAnimator.
     */
    private void startSwipeAnimation(View view) {
        this.animating = true;
        this.slideStartX = this.getScrollPosition();
        this.slideTargetX = isLayoutRtl() ? -this.getWidth() : this.getWidth();
        this.cachedHeight = this.getMeasuredHeight();
        SwipeAnimator animator = new SwipeAnimator(this, view, this.slideStartX, this.slideTargetX, this.getHeight());
        animator.start();
    }

    /**
     * Duration is 3 ms per pixel, capped at 200 ms: closing from 200 would take 600 ms and is cut
     * to 200, while a 40 px move takes 120 ms. invalidate leads to computeScroll, which steps the
     * Scroller.
     */
    private void animateScrollTo(int targetX) {
        int currentX = this.getScrollPosition();
        int scrollBy = targetX - currentX;
        int duration = Math.abs(scrollBy) * 3;
        if (duration > 200) {
            duration = 200;
        }

        this.scroller.startScroll(currentX, 0, scrollBy, 0, duration);
        this.invalidate();
    }

    /**
     * Signed: 0 or more in LTR and 0 or less in RTL; contentView must be set when scrollsSelf is
     * false.
     */
    private int getScrollPosition() {
        return this.scrollsSelf ? this.getScrollX() : this.contentView.getScrollX();
    }

    @Override
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            if (this.scrollsSelf) {
                this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            } else {
                this.contentView.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            }

            this.postInvalidate();
        }

    }

    public boolean isLayoutRtl() {
        // Layout direction exists from API 17; on older platforms the row is always treated as
        // left to right.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ? this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL : false;
    }

    /**
     * Sets the row's content, the view that slides aside to reveal the items.
     */
    public void setContentView(View view) {
        // The view is added as a child filling the row; calling this again adds another child and
        // only the newest one is scrolled.
        this.contentView = view;
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }

    public void setOnSlideEndListener(OnSlideEndListener listener) {
        this.onSlideEndListener = listener;
    }

    /**
     * Told which revealed item was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(SlideItem item, int position);
    }

    /**
     * Told when the row has slid out, swiped all the way or by its first item, and folded away.
     */
    public interface OnSlideListener {
        void onSlide(View view);
    }

    /**
     * Told when an open row has closed again.
     */
    public interface OnSlideEndListener {
        void onSlideEnd(View view);
    }
}
