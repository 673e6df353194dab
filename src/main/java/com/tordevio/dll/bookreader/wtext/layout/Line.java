/*
 * Holds laid-out content for one width as a list of vertically positioned elements. Elements
 * passed to add are stacked at a running offset. A group can instead go on one of two float
 * stacks, one per belowBaseline value. Each stack begins at the current offset and doesn't advance
 * it until flushFloats moves the offset past the lowest stack end. Image items also get a record
 * of top, height and path. This lets a vertical position be mapped back to an image. Elements must
 * be sorted by top before drawing, because draw binary-searches that order.
 */
package com.tordevio.dll.bookreader.wtext.layout;

import android.content.ContentValues;
import android.graphics.Canvas;

import com.tordevio.dll.bookreader.imagecache.WTextImage;
import com.tordevio.dll.bookreader.wtext.PaintCache;
import com.tordevio.dll.bookreader.wtext.WTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Line {
    /**
     * Keys of the per-image ContentValues records.
     */
    final String topKey="line_top";
    final String heightKey="line_height";
    final String infoKey="wfile_info";
    List elements=new ArrayList();
    /**
     * Top and total height of the stack of groups added with belowBaseline true. A height of 0
     * means no such stack is open.
     */
    int floatHeight = 0;
    int floatTop = 0;
    /**
     * One record per CachedImageItem, in the order added. findRecordIndex stops at the first
     * record below the value, so it relies on these tops rising.
     */
    List lineRecords = new ArrayList();
    public final int width;
    int offset = 0;
    /**
     * Same as floatTop/floatHeight, for groups added with belowBaseline false.
     */
    int otherFloatHeight = 0;
    int otherFloatTop = 0;

    public Line(int width) {
        this.width = width;
    }

    public void sort() {
        Collections.sort(this.elements);
    }

    public void advance(int delta) {
        this.offset += delta;
    }

    public void draw(WTextView wTextView, PaintCache paintCache, int left, int top, int contentWidth, Canvas canvas, int clipTop, int clipBottom) {
        int size = this.elements.size();
        int low;
        // With clipTop at or above 0, no element lies wholly above the clip, so drawing starts at
        // index 0.
        if (clipTop <= 0) {
            low = 0;
        } else {
            // binary search for the first element that ends below clipTop
            low = 0;
            int mid;
            // Finds the first element whose bottom is below clipTop. Setting mid to high keeps
            // high unchanged when the loop update runs. For example, tops 0, 20, 40 with height 20
            // each and clipTop 30 end with low 1.
            for (int high = size - 1; low <= high && low != high; high = mid) {
                mid = (low + high) / 2;
                LineElement lineElement = (LineElement) this.elements.get(mid);
                int elementTop = lineElement.top;
                if (lineElement.getHeight() + elementTop <= clipTop) {
                    low = mid + 1;
                    mid = high;
                }
            }
        }
        for (; low < size; low++) {
            LineElement lineElement = (LineElement) this.elements.get(low);
            // The elements are sorted by top, so once one starts at or below clipBottom, every
            // later one does too.
            if (lineElement.top >= clipBottom) {
                break;
            }
            // Element tops are relative to the line, so top is added to get canvas coordinates.
            lineElement.draw(wTextView, paintCache, contentWidth, canvas, left, top + lineElement.top);
        }
    }


    public void add(LineElement lineElement) {
        // Placed at the running offset, even while a float stack is open.
        lineElement.top = this.offset;
        this.elements.add(lineElement);
        if (lineElement instanceof CachedImageItem) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(this.topKey, lineElement.top);
            contentValues.put(this.heightKey, lineElement.getHeight());
            // The item's source must be a WTextImage, or this cast throws.
            contentValues.put(this.infoKey, ((WTextImage) ((CachedImageItem) lineElement).source).getPath());
            this.lineRecords.add(contentValues);
        }
        this.offset += lineElement.getHeight();
    }

    public void addGroup(ElementGroup elementGroup, boolean belowBaseline) {
        // Groups don't move the offset. For example, at offset 100, two below-baseline groups of
        // height 30 get tops 100 and 130, and the offset stays 100 until flushFloats.
        this.elements.add(elementGroup);
        if (belowBaseline) {
            if (this.floatHeight > 0) {
                elementGroup.top = this.floatTop + this.floatHeight;
                this.floatHeight += elementGroup.getHeight();
                return;
            }
            elementGroup.top = this.offset;
            this.floatHeight = elementGroup.getHeight();
            this.floatTop = this.offset;
        } else if (this.otherFloatHeight > 0) {
            elementGroup.top = this.otherFloatTop + this.otherFloatHeight;
            this.otherFloatHeight += elementGroup.getHeight();
        } else {
            elementGroup.top = this.offset;
            this.otherFloatHeight = elementGroup.getHeight();
            this.otherFloatTop = this.offset;
        }
    }
    /**
     * Returns the index of the image record whose span contains value, or -1 if none does. For
     * example, with records at 0/50 and 80/40, value 90 gives 1. Value 60 gives -1, because the
     * scan stops at top 80.
     */
    public int findRecordIndex(int value){
        for(int i=0;i<lineRecords.size();i++){
            int diff=value-((ContentValues)lineRecords.get(i)).getAsInteger(topKey);
            if(diff>=0&&diff<((ContentValues)lineRecords.get(i)).getAsInteger(heightKey)){
                return i;
            }else if(diff<0){
                break;
            }
        }
        return -1;
    }
    public void flushFloats() {
        if (this.floatHeight > 0 || this.otherFloatHeight > 0) {
            // The offset becomes the lowest bottom among itself and both stacks. For example,
            // offset 100 with stacks ending at 160 and 130 gives 160.
            this.offset = Math.max(this.offset, Math.max(this.floatTop + this.floatHeight, this.otherFloatTop + this.otherFloatHeight));
            this.floatHeight = 0;
            this.floatTop = 0;
            this.otherFloatTop = 0;
            this.otherFloatHeight = 0;
        }
    }

    public int getHeight() {
        // Floats that haven't been flushed are not counted in this height.
        return this.offset;
    }
    public String getFileInfo(int index){
        // index must be a valid result from findRecordIndex; -1 throws.
        return ((ContentValues)this.lineRecords.get(index)).getAsString(this.infoKey);
    }
}
