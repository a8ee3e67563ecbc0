/*
 * Mutable pair of horizontal and vertical scale factors, defaulting to 1 by 1; toString gives
 * forms like 2.0x0.5.
 */
package com.coloros.anim.value;

public final class ScaleXY {
    private float scaleX;
    private float scaleY;

    public ScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public ScaleXY() {
        this(1.0f, 1.0f);
    }

    public final float getScaleX() {
        return this.scaleX;
    }

    public final float getScaleY() {
        return this.scaleY;
    }

    public final void setScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Exact float comparison: only factors of exactly 1.0 on both axes count.
     */
    public final boolean isIdentity() {
        return this.scaleX == 1.0f && this.scaleY == 1.0f;
    }

    @Override
    public final String toString() {
        return this.scaleX + "x" + this.scaleY;
    }
}
