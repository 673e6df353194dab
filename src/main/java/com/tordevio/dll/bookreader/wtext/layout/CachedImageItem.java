/*
 * A line element for an image that holds its decoded bitmap only weakly. The garbage collector can
 * reclaim the bitmap, and the next draw then loads it again. The reported height includes top and
 * bottom padding. The drawing rectangle is shifted right by leftOffset plus left padding and down
 * by top padding.
 */
package com.tordevio.dll.bookreader.wtext.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tordevio.dll.bookreader.wtext.ImageSource;
import com.tordevio.dll.bookreader.wtext.Margin;
import com.tordevio.dll.bookreader.wtext.PaintCache;
import com.tordevio.dll.bookreader.wtext.WTextView;

import java.lang.ref.WeakReference;

public class CachedImageItem extends LineElement {
    /**
     * Null until the first successful load. It is cleared by the garbage collector, not by this
     * class.
     */
    WeakReference cachedBitmap;
    int height;
    int leftOffset;
    Margin padding;
    ImageSource source;
    int width;

    public CachedImageItem(ImageSource imageSource, Margin margin, int width, int height, int leftOffset) {
        this.source = imageSource;
        this.padding = margin;
        this.width = width;
        this.height = height;
        this.leftOffset = leftOffset;
    }

    private void loadBitmap(WTextView wTextView, Rect rect) {
        // A null bitmap keeps the old reference, so a failed load is retried on the next draw.
        Bitmap bitmap = this.source.loadBitmap(wTextView, rect);
        if (bitmap != null) {
            this.cachedBitmap = new WeakReference(bitmap);
        }
    }

    private boolean hasBitmap() {
        return this.cachedBitmap!= null &&this.cachedBitmap.get() != null;
    }

    @Override
    public int getHeight() {
        // For example, a height of 200 with padding top 8 and bottom 12 reserves 220.
        return (this.height +this.padding.top) +this.padding.bottom;
    }

    @Override
    public void draw(WTextView wTextView, PaintCache paintCache, int contentWidth, Canvas canvas, int x, int y) {
        y+=this.padding.top;
        x+=(this.leftOffset+this.padding.left);
        // The rectangle excludes padding. For example, x 0, leftOffset 10, padding.left 5 and
        // width 100 give left 15 and right 115.
        Rect rect = new Rect(x, y, this.width + x, this.height + y);
        // A load happens on the first draw, or once the weakly held bitmap has been collected.
        if (this.cachedBitmap == null) {
            loadBitmap(wTextView, rect);
        } else if (this.cachedBitmap.get() == null) {
            loadBitmap(wTextView, rect);
        }
        // Checked again because the load may have returned null. In that case nothing is drawn,
        // and the space stays empty.
        if (hasBitmap()) {
            canvas.drawBitmap((Bitmap) this.cachedBitmap.get(), null, rect, null);
        }
    }
}
