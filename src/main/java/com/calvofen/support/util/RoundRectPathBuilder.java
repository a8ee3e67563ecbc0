/*
 * Builds closed Path outlines of rectangles whose corners are made of cubic Bezier curves, with
 * each corner optionally left square. The shorter overloads end in the nine-argument method, which
 * walks clockwise on screen from the top edge's middle through the top-right, bottom-right,
 * bottom-left and top-left corners. One Path, held by a lazily created singleton, is reset on
 * every call, so each returned path is overwritten by the next build.
 */
package com.calvofen.support.util;

import android.graphics.Path;
import android.graphics.RectF;

public final class RoundRectPathBuilder {
    /**
     * Created by the first getInstance call and shared by every caller afterwards.
     */
    private static RoundRectPathBuilder instance;
    private Path path = new Path();

    private RoundRectPathBuilder() {
    }

    public static RoundRectPathBuilder getInstance() {
        if (instance == null) {
            instance = new RoundRectPathBuilder();
        }
        return instance;
    }

    public final Path buildRoundRect(RectF rect, float radius) {
        return buildRoundRect(rect.left, rect.top, rect.right, rect.bottom, radius);
    }

    public final Path buildRoundRect(float left, float top, float right, float bottom, float radius) {
        return buildRoundRect(left, top, right, bottom, radius, true, true, true, true);
    }

    // Builds a rectangle whose chosen corners are drawn as smooth Bezier curves.
    public final Path buildRoundRect(float left, float top, float right, float bottom, float radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        if (this.path != null) {
            this.path.reset();
        }
        // Negative radii become 0; since every offset scales with the radius, corners then reduce
        // to straight lines into the corner point.
        if (radius < 0.0f) {
            radius = 0.0f;
        }
        float width = right - left;
        float height = bottom - top;
        float halfWidth = width / 2.0f;
        float halfHeight = height / 2.0f;
        // ratio compares the radius with half the shorter side: a 40 x 20 rectangle with radius 8
        // gives 8 / 10 = 0.8.
        double ratio = radius / Math.min(halfWidth, halfHeight);
        float defaultScale = 1.0f;
        float scaleX;
        if (ratio > 0.5) {
            // Above 0.5 the curve's reach along each edge shrinks linearly by up to about 13.9%,
            // reached at ratio 0.9; ratio 0.8 gives 1 - 0.75 * 0.13877845 ≈ 0.896.
            scaleX = 1.0f - Math.min(1.0f, (radius / Math.min(halfWidth, halfHeight) - 0.5f) / 0.4f) * 0.13877845f;
        } else {
            scaleX = 1.0f;
        }
        // Above 0.6 the outermost handle lengthens by up to about 4.2%, reached at 0.9; ratio 0.8
        // gives 1 + (0.2 / 0.3) * 0.042454004 ≈ 1.028.
        float scaleY = radius / Math.min(halfWidth, halfHeight) > 0.6f
                ? 1.0f + Math.min(1.0f, (radius / Math.min(halfWidth, halfHeight) - 0.6f) / 0.3f) * 0.042454004f : defaultScale;
        this.path.moveTo(left + halfWidth, top);
        if (topRight) {
            // Every control offset is a fixed multiple of radius / 100; the curve leaves the
            // straight edge 1.2819 radii from the corner, times scaleX.
            float step = radius / 100.0f;
            float edge = step * 128.19f * scaleX;
            // Clamped so the straight part never passes the edge's middle; on a short side the two
            // corner curves meet at the midpoint.
            this.path.lineTo(Math.max(halfWidth, width - edge) + left, top);
            float cornerX = left + width;
            float handle1 = step * 83.62f * scaleY;
            float handle2 = step * 67.45f;
            float handle3 = step * 4.64f;
            float handle4 = step * 51.16f;
            float handle5 = step * 13.36f;
            // Three cubics per corner, mirrored across the corner's diagonal by swapping the same
            // seven offsets between x and y.
            this.path.cubicTo(cornerX - handle1, top, cornerX - handle2, top + handle3, cornerX - handle4, top + handle5);
            float handle6 = step * 34.86f;
            float handle7 = step * 22.07f;
            this.path.cubicTo(cornerX - handle6, top + handle7, cornerX - handle7, top + handle6, cornerX - handle5, top + handle4);
            this.path.cubicTo(cornerX - handle3, top + handle2, cornerX, top + handle1, cornerX, top + Math.min(halfHeight, edge));
        } else {
            // A square corner is reached with one straight line to the exact corner point.
            this.path.lineTo(left + width, top);
        }
        if (bottomRight) {
            float cornerX = left + width;
            float step = radius / 100.0f;
            float edge = step * 128.19f * scaleX;
            this.path.lineTo(cornerX, Math.max(halfHeight, height - edge) + top);
            float cornerY = top + height;
            float handle1 = step * 83.62f * scaleY;
            float handle3 = step * 4.64f;
            float handle2 = step * 67.45f;
            float handle5 = step * 13.36f;
            float handle4 = step * 51.16f;
            this.path.cubicTo(cornerX, cornerY - handle1, cornerX - handle3, cornerY - handle2, cornerX - handle5, cornerY - handle4);
            float handle7 = step * 22.07f;
            float handle6 = step * 34.86f;
            this.path.cubicTo(cornerX - handle7, cornerY - handle6, cornerX - handle6, cornerY - handle7, cornerX - handle4, cornerY - handle5);
            // The last control point and end point mirror the corner's entry, ending at the
            // clamped start of the straight bottom edge.
            this.path.cubicTo(cornerX - handle2, cornerY - handle3, cornerX - handle1, cornerY, left + Math.max(halfWidth, width - edge), cornerY);
        } else {
            this.path.lineTo(left + width, top + height);
        }
        if (bottomLeft) {
            float step = radius / 100.0f;
            float edge = step * 128.19f * scaleX;
            // The bottom edge runs right to left, so the clamp uses min: the line stops edge from
            // the left side or at the middle.
            float lineX = Math.min(halfWidth, edge) + left;
            float cornerY = top + height;
            this.path.lineTo(lineX, cornerY);
            float handle1 = step * 83.62f * scaleY;
            float handle2 = step * 67.45f;
            float handle3 = step * 4.64f;
            float handle4 = step * 51.16f;
            float handle5 = step * 13.36f;
            this.path.cubicTo(left + handle1, cornerY, left + handle2, cornerY - handle3, left + handle4, cornerY - handle5);
            float handle6 = step * 34.86f;
            float handle7 = step * 22.07f;
            this.path.cubicTo(left + handle6, cornerY - handle7, left + handle7, cornerY - handle6, left + handle5, cornerY - handle4);
            this.path.cubicTo(left + handle3, cornerY - handle2, left, cornerY - handle1, left, top + Math.max(halfHeight, height - edge));
        } else {
            this.path.lineTo(left, top + height);
        }
        if (topLeft) {
            float step = radius / 100.0f;
            float edge = 128.19f * step * scaleX;
            this.path.lineTo(left, Math.min(halfHeight, edge) + top);
            float handle1 = 83.62f * step * scaleY;
            float handle3 = 4.64f * step;
            float handle2 = 67.45f * step;
            float handle5 = 13.36f * step;
            float handle4 = 51.16f * step;
            this.path.cubicTo(left, top + handle1, left + handle3, top + handle2, left + handle5, top + handle4);
            float handle7 = 22.07f * step;
            float handle6 = step * 34.86f;
            this.path.cubicTo(left + handle7, top + handle6, left + handle6, top + handle7, left + handle4, top + handle5);
            this.path.cubicTo(left + handle2, top + handle3, left + handle1, top, Math.min(halfWidth, edge) + left, top);
        } else {
            this.path.lineTo(left, top);
        }
        // close() adds the final segment back to the top edge's midpoint where the path began.
        this.path.close();
        return this.path;
    }
}
