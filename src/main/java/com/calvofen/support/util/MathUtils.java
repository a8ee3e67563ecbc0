/*
 * Integer remainder that takes the divisor's sign: floorMod(-7, 3) is 2, not -1.
 */
package com.calvofen.support.util;

public final class MathUtils
{

    public static int floorMod(int x, int y) {
        int r = x / y;
        if ((x ^ y) < 0 && r * y != x) {
            r--;
        }
        return x - r * y;
    }
}
