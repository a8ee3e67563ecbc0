package color.support.design.widget.blur;

/**
 * 模糊选项，由 {@link BlurBuilder} 生成
 *
 */
public final class BlurOptions {
    /**
     * The largest radius that the blur accepts; it takes radii above 0 up to this.
     */
    private static final int MAX_RADIUS = 25;

    private final int iterations;
    private final int radius;
    private final int offset;
    private final int sampleSize;

    public BlurOptions(int iterations, int radius, int offset, int sampleSize) {
        this.iterations = iterations;
        this.radius = radius;
        this.offset = offset;
        this.sampleSize = sampleSize;
    }

    /**
     * @throws IllegalArgumentException when the radius is not above 0 and at most 25
     */
    public static void validateRadius(int radius) {
        if (radius <= 0 || radius > MAX_RADIUS) {
            throw new IllegalArgumentException("blur radius must be in (0, " + MAX_RADIUS + "]: " + radius);
        }
    }

    public int getRadius() {
        return radius;
    }
}
