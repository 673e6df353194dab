/*
 * An inline image scaled down to fit the available width minus horizontal padding. It is never
 * enlarged and keeps its aspect ratio. Depending on belowBaseline, it sits wholly above the
 * baseline or wholly below it. The bitmap is requested from the source on every draw and isn't
 * cached here.
 */
package com.tordevio.dll.bookreader.wtext.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tordevio.dll.bookreader.wtext.ImageSource;
import com.tordevio.dll.bookreader.wtext.Margin;
import com.tordevio.dll.bookreader.wtext.PaintCache;
import com.tordevio.dll.bookreader.wtext.WTextView;

public class ImageItem extends BlockItem {
    final int height;
    final Margin padding;
    final ImageSource source;
    final int width;

    public ImageItem(ImageSource imageSource, int maxWidth, Margin margin) {
        this.source = imageSource;
        this.padding = margin;
        // For example, maxWidth 400, padding 10/10 and a 600x300 source give width min(380, 600) =
        // 380 and height 300*380/600 = 190. A source width of 0 makes the integer division throw.
        this.width = Math.min((maxWidth - margin.left) - margin.right, imageSource.getWidth());
        this.height = (imageSource.getHeight() * this.width) / imageSource.getWidth();
    }

    @Override
    public int getWidth() {
        return (this.width + this.padding.left) + this.padding.right;
    }

    @Override
    public int getAscent(boolean belowBaseline) {
        // getDescent mirrors this. Above the baseline the item takes its height plus top padding
        // as ascent; below it, its height plus bottom padding as descent.
        return belowBaseline ? 0 : this.height + this.padding.top;
    }

    @Override
    public void draw(WTextView wTextView, PaintCache paintCache, int contentWidth, Canvas canvas, int x, int y) {
        // The source gets the unpadded rectangle at x, y. The bitmap itself is drawn offset by
        // left and top padding. For example, x 0 and padding left 10 draw from 10 to width + 10.
        Rect rect = new Rect(x, y, this.width + x, this.height + y);
        Bitmap bitmap = this.source.loadBitmap(wTextView, rect);
        if (bitmap != null) {
            int paddedLeft = this.padding.left + x;
            int paddedTop = this.padding.top + y;
            canvas.drawBitmap(bitmap, null, new Rect(paddedLeft, paddedTop, this.width + paddedLeft, this.height + paddedTop), null);
        }
    }

    @Override
    public int getDescent(boolean belowBaseline) {
        return belowBaseline ? this.height + this.padding.bottom : 0;
    }
}
