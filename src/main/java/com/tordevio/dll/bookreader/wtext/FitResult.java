/*
 * Chapter.measure output: wrap flag, fitted span start and count, and width.
 */
package com.tordevio.dll.bookreader.wtext;

public class FitResult {
    boolean wrapped;
    int start;
    int count;
    int width;

    public int end() {
        return start + count;
    }
}
