/*
 * The base of content placed vertically in a Line. It has a top offset relative to the line, a
 * height and a draw method, and elements order by ascending top.
 */
package com.tordevio.dll.bookreader.wtext.layout;

import android.graphics.Canvas;

import com.tordevio.dll.bookreader.wtext.PaintCache;
import com.tordevio.dll.bookreader.wtext.WTextView;

public abstract class LineElement implements Comparable {
    int top;

    public abstract int getHeight();

    public int compareOffset(LineElement lineElement) {
        // Equal tops compare as 0, and Collections.sort is stable, so such elements keep the order
        // they were added in.
        return this.top - lineElement.top;
    }

    public abstract void draw(WTextView wTextView, PaintCache paintCache, int contentWidth, Canvas canvas, int x, int y);

    @Override
    public int compareTo(Object obj) {
        return compareOffset((LineElement) obj);
    }
}
