/*
 * Fluent builder for BlurOptions: each setter stores one value and returns this for chaining, and
 * build passes iterations, radius, offset and sample size to the BlurOptions constructor. Defaults
 * are 10 iterations, radius 10, offset 0 and sample size 0.
 */
package color.support.design.widget.blur;

/**
 * 模糊选项设置类
 *
 */
public final class BlurBuilder {
    /**
     * 模糊迭代次数
     */
    private int iterations = 10;

    /**
     * 模糊半径
     */
    private int radius = 10;

    /**
     * 模糊layout偏移量
     */
    private int offset = 0;

    /**
     * Has no initializer, so it stays 0 unless set.
     */
    private int sampleSize;

    /**
     * 模糊迭代次数
     * @param iterations 迭代次数
     */
    public final BlurBuilder setIterations(int iterations) {
        this.iterations = iterations;
        return this;
    }

    /**
     * 模糊半径
     * @param radius
     */
    public final BlurBuilder setRadius(int radius) {
        // Radius is checked when it is set, before it is stored, not when build runs.
        BlurOptions.validateRadius(radius);
        this.radius = radius;
        return this;
    }

    /**
     * 模糊layout偏移量
     * @param offset 
     */
    public final BlurBuilder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public final BlurBuilder setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
        return this;
    }

    public final BlurOptions build() {
         return new BlurOptions(this.iterations, this.radius, this.offset, this.sampleSize);
    }

}
