/*
 * A horizontal row of inline items, drawn as one line element. Its ascent and descent are the
 * maxima over its items, so its height fits both the tallest part above and the deepest part below
 * the baseline. setBaselines then gives each item its vertical offset in the row, and draw places
 * the items left to right from the indent. All addItem calls must come before setBaselines,
 * because the offsets use the final ascent.
 */
package com.tordevio.dll.bookreader.wtext.layout;

import android.graphics.Canvas;

import com.tordevio.dll.bookreader.wtext.PaintCache;
import com.tordevio.dll.bookreader.wtext.WTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ElementGroup extends LineElement {
    int ascent = 0;
    int descent = 0;
    int indent = 0;
    List items = new ArrayList();

    public ElementGroup() {
    }

    /**
     * Adds blockItems[start] up to blockItems[end - 1]; end is exclusive. With reversed set, the
     * items go in from last to first, so the row's drawing order is reversed.
     */
    public ElementGroup(boolean belowBaseline, boolean reversed, BlockItem[] blockItems, int start, int end) {
        if (reversed) {
            for (int index = end - 1; index >= start; index--) {
                addItem(belowBaseline, blockItems[index]);
            }
            return;
        }
        int index = start;
        while (index < end) {
            addItem(belowBaseline, blockItems[index]);
            index++;
        }
    }

    @Override
    public int getHeight() {
        return this.ascent + this.descent;
    }

    /**
     * Alignment 1 adds half the free space to the indent, and 2 adds all of it; other values
     * change nothing. For example, content 300 in 500 available adds 100 for 1 and 200 for 2.
     * Integer division drops an odd pixel.
     */
    public void align(byte alignment, int contentWidth, int availableWidth) {
        switch (alignment) {
            case 1:
                this.indent += (availableWidth - contentWidth) / 2;
                return;
            case 2:
                this.indent += availableWidth - contentWidth;
                return;
            default:
                return;
        }
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void widen(int from, int to) {
        // Adds to the existing indent rather than setting it. If from is larger than to, the row
        // moves left.
        this.indent += to - from;
    }

    @Override
    public void draw(WTextView wTextView, PaintCache paintCache, int contentWidth, Canvas canvas, int x, int y) {
        // Each item starts where the previous item's width ends. Its y is the row top plus the
        // item's own baseline offset.
        int nextX = x + this.indent;
        Iterator it = this.items.iterator();
        while (true) {
            int itemX = nextX;
            if (!it.hasNext()) {
                return;
            }
            InlineItem inlineItem = (InlineItem) it.next();
            inlineItem.draw(wTextView, paintCache, contentWidth, canvas, itemX, inlineItem.baseline + y);
            nextX = inlineItem.getWidth() + itemX;
        }
    }

    public void setBaselines(boolean belowBaseline) {
        for (InlineItem inlineItem : (List<InlineItem>) this.items) {
            inlineItem.setBaseline(belowBaseline, this.ascent);
        }
    }

    public void addItem(boolean belowBaseline, InlineItem inlineItem) {
        // Ascent and descent grow independently. For example, items with 20/5 and 12/8 give ascent
        // 20 and descent 8, so the height is 28.
        this.ascent = Math.max(inlineItem.getAscent(belowBaseline), this.ascent);
        this.descent = Math.max(inlineItem.getDescent(belowBaseline), this.descent);
        this.items.add(inlineItem);
    }
}
