/*
 * An inline run of characters taken from a shared array. Its width, ascent and descent are
 * precomputed, and it is drawn with the paint that PaintCache gives for its ColorStyle.
 */
package com.tordevio.dll.bookreader.wtext.layout;

import android.graphics.Canvas;

import com.tordevio.dll.bookreader.wtext.ColorStyle;
import com.tordevio.dll.bookreader.wtext.PaintCache;
import com.tordevio.dll.bookreader.wtext.WTextView;

public class TextRun extends InlineItem {
    /**
     * The run covers chars from start up to, but not including, start + count.
     */
    public final char[] chars;
    public final int count;
    public final int descent;
    public final int start;
    public final ColorStyle style;
    public final int width;
    public final int ascent;

    public TextRun(ColorStyle colorStyle, char[] chars, int start, int count, int width, int ascent, int descent) {
        this.style = colorStyle;
        this.chars = chars;
        this.start = start;
        this.count = count;
        this.width = width;
        this.ascent = ascent;
        this.descent = descent;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getAscent(boolean belowBaseline) {
        // Ascent and descent ignore belowBaseline, so text always spans the baseline, unlike
        // ImageItem.
        return this.ascent;
    }

    @Override
    public void draw(WTextView wTextView, PaintCache paintCache, int contentWidth, Canvas canvas, int x, int y) {
        // y is the run's top, and adding ascent gives the baseline that drawText expects. For
        // example, top 40 with ascent 12 draws at 52.
        canvas.drawText(this.chars, this.start, this.count, x, y + this.ascent, paintCache.getPaint(this.style));
    }

    @Override
    public int getDescent(boolean belowBaseline) {
        return this.descent;
    }
}
