package color.support.v7.internal.widget;

/**
 * Which corners of a panel are rounded: the top pair and the bottom pair.
 */
public final class CornerSpec {
    final boolean topLeft;
    final boolean topRight;
    final boolean bottomLeft;
    final boolean bottomRight;

    public CornerSpec(boolean top, boolean bottom) {
        this.topLeft = top;
        this.topRight = top;
        this.bottomLeft = bottom;
        this.bottomRight = bottom;
    }
}
