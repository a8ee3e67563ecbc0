package com.calvofen.support.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

/**
 * A seek bar with sections: the thumb follows the finger freely and, when the finger lifts, snaps
 * to the nearest of sectionCount evenly spaced stops; the progress is then that section's index.
 */
public class ColorSectionSeekBar extends ColorSeekBar {
    int currentSection;
    int sectionCount = 5;
    float thumbX;
    float thumbPadding;

    public ColorSectionSeekBar(Context context) {
        this(context, null);
    }

    public ColorSectionSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSectionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbPadding = baseWidth / 2;
        max = sectionCount - 1;
        accessHelper = new SectionSeekBarAccessHelper(this, this);
        ViewCompat.setAccessibilityDelegate(this, accessHelper);
    }

    public void setSectionCount(int sectionCount) {
        this.sectionCount = Math.max(2, sectionCount);
        max = this.sectionCount - 1;
        snapTo(Math.min(currentSection, this.sectionCount - 1));
    }

    /** The last section's index: one less than the section count. */
    @Override
    public void setMax(int max) {
        setSectionCount(max + 1);
    }

    /** Snaps the thumb to the given section. */
    @Override
    public void setProgress(int progress) {
        snapTo(Math.max(0, Math.min(progress, max)));
    }

    private float sectionWidth() {
        return (trackRight() - trackLeft()) / (sectionCount - 1);
    }

    private void snapTo(int section) {
        currentSection = section;
        progress = section;
        thumbX = trackLeft() + section * sectionWidth();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        snapTo(currentSection);
    }

    @Override
    float thumbCenterX() {
        return thumbX;
    }

    @Override
    void moveThumb(float x, boolean dragging) {
        thumbX = Math.max(trackLeft(), Math.min(x, trackRight()));
        invalidate();
    }

    @Override
    void releaseThumb(float x) {
        snapTo(Math.round((thumbX - trackLeft()) / sectionWidth()));
    }
}
