package color.support.v7.internal.widget;

/**
 * Start and end spacing that resolves to left and right for the layout direction. A copy of
 * appcompat's, which is package-private; Toolbar keeps its content insets in one.
 */
public class RtlSpacingHelper {
    public static final int UNDEFINED = Integer.MIN_VALUE;

    private int left = 0;
    private int right = 0;
    private int start = UNDEFINED;
    private int end = UNDEFINED;
    private int explicitLeft = 0;
    private int explicitRight = 0;
    private boolean isRtl = false;
    private boolean isRelative = false;

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getStart() {
        return isRtl ? right : left;
    }

    public int getEnd() {
        return isRtl ? left : right;
    }

    public void setRelative(int start, int end) {
        this.start = start;
        this.end = end;
        isRelative = true;
        // UNDEFINED keeps the side as it is.
        int newLeft = isRtl ? end : start;
        int newRight = isRtl ? start : end;
        if (newLeft != UNDEFINED) {
            left = newLeft;
        }
        if (newRight != UNDEFINED) {
            right = newRight;
        }
    }

    public void setAbsolute(int left, int right) {
        isRelative = false;
        if (left != UNDEFINED) {
            this.left = explicitLeft = left;
        }
        if (right != UNDEFINED) {
            this.right = explicitRight = right;
        }
    }

    public void setDirection(boolean isRtl) {
        if (isRtl == this.isRtl) {
            return;
        }
        this.isRtl = isRtl;
        if (isRelative) {
            // A relative side that was never given falls back to the absolute value.
            int leftSide = isRtl ? end : start;
            int rightSide = isRtl ? start : end;
            left = leftSide != UNDEFINED ? leftSide : explicitLeft;
            right = rightSide != UNDEFINED ? rightSide : explicitRight;
        } else {
            left = explicitLeft;
            right = explicitRight;
        }
    }
}
