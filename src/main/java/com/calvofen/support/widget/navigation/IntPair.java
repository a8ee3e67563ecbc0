/*
 * Mutable holder of two int values with getters and setters; nothing in it relates or checks the
 * two values.
 */
package com.calvofen.support.widget.navigation;

final class IntPair {
    private int first;
    private int second;

    public int getFirst() {
        return this.first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return this.second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
