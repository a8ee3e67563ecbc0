package com.oppo.support.widget;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * One slot of OppoTouchSearchView's index: where it is drawn, its drawable or text, and the paint
 * its text is drawn with (the view's text size, typeface and default text colour).
 */
final class ItemInfo {
    int x;
    int y;
    String text;
    String firstLabel;
    String secondLabel;
    final TextPaint paint;
    private final Drawable drawable;

    ItemInfo(OppoTouchSearchView view) {
        this(view, null, null);
    }

    ItemInfo(OppoTouchSearchView view, Drawable drawable, String text) {
        this.drawable = drawable;
        this.text = text;
        this.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setTextSize(view.textSize);
        this.paint.setTypeface(view.typeface);
        if (view.textColors != null) {
            this.paint.setColor(view.textColors.getDefaultColor());
        }
    }

    Drawable getDrawable() {
        return this.drawable;
    }
}
