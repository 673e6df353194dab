/*
 * The base of items placed along a row. Each reports a width, plus an ascent and descent around a
 * shared baseline. It keeps a vertical offset that setBaseline fills in.
 */
package com.tordevio.dll.bookreader.wtext.layout;

import android.graphics.Canvas;

import com.tordevio.dll.bookreader.wtext.PaintCache;
import com.tordevio.dll.bookreader.wtext.WTextView;

public abstract class InlineItem {
    protected int baseline;

    public abstract int getWidth();

    public abstract int getAscent(boolean belowBaseline);

    public abstract void draw(WTextView wTextView, PaintCache paintCache, int contentWidth, Canvas canvas, int x, int y);

    public void setBaseline(boolean belowBaseline, int lineAscent) {
        // The offset from the row top that puts this item's baseline on the row's baseline. For
        // example, row ascent 20 and item ascent 12 give 8.
        this.baseline = lineAscent - getAscent(belowBaseline);
    }


    public abstract int getDescent(boolean belowBaseline);
}
