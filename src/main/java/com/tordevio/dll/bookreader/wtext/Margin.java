/*
 * Immutable pixel margin on four sides, with value equality, so equal margins act as the same map
 * or set key.
 */
package com.tordevio.dll.bookreader.wtext;

/**
 * Space kept around a block, in pixels.
 */
public class Margin {
    /**
     * Shared zero margin; equals treats any 0,0,0,0 margin as equal to it.
     */
    public static final Margin EMPTY = new Margin(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Margin(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Margin)) {
            return false;
        }
        Margin other = (Margin) obj;
        return left == other.left && top == other.top && right == other.right && bottom == other.bottom;
    }

    @Override
    public int hashCode() {
        // Folds the sides in order with 31: (1,2,3,4) gives ((1*31+2)*31+3)*31+4 = 31810.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }
}
