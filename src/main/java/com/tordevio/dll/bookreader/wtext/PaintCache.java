/*
 * Creates text Paints lazily and keeps one per style in HashMaps keyed by the style, so reuse
 * depends on the style's equals and hashCode. Text size is the style's size times the density
 * given at construction.
 */
package com.tordevio.dll.bookreader.wtext;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

/**
 * Paint cache, creates and caches Paints for text styles
 */
public class PaintCache {
    float density;
    Map styledPaints = new HashMap();
    Map fontCache = new HashMap();

    public PaintCache(float density) {
        this.density = density;
    }

    private Paint createPaint(TextStyle style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setTextSize(style.size * density);
        // Bold is produced with fake bold on the same typeface.
        if (style.bold) {
            paint.setFakeBoldText(true);
        }
        return paint;
    }
    private Paint createColoredPaint(ColorStyle style) {
        Paint paint = createPaint(style);
        paint.setColor(style.color);
        return paint;
    }

    public Paint getPaint(ColorStyle style) {
        Paint paint = (Paint) styledPaints.get(style);
        if (paint == null) {
            paint = createColoredPaint(style);
            styledPaints.put(style, paint);
        }
        return paint;
    }

    /**
     * Paint without a color, used by Chapter for measuring; it lives in a map separate from the
     * colored paints.
     */
    Paint getFontPaint(TextStyle style) {
        Paint paint = (Paint) fontCache.get(style);
        if (paint == null) {
            paint = createPaint(style);
            fontCache.put(style, paint);
        }
        return paint;
    }
}
