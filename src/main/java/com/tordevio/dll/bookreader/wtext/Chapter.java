/*
 * Measures a run of characters in one style once, at construction, and then hands out pieces of it
 * to the line breaker. The constructor records per-character widths plus whole-pixel ascent and
 * descent from the font paint. offset marks how much of the run earlier lines have already used.
 * measure finds how many characters from offset fit a width, take and remaining wrap a span in a
 * TextRun, and callers advance offset themselves.
 */
package com.tordevio.dll.bookreader.wtext;

import android.graphics.Paint;

import com.tordevio.dll.bookreader.wtext.layout.InlineItem;
import com.tordevio.dll.bookreader.wtext.layout.TextRun;

class Chapter {
    public final ColorStyle style;
    public final char[] chars;
    public final float[] widths;
    public final int ascent;
    public final int descent;
    /**
     * Index of the first character not yet placed; LineFiller moves it forward after each partial
     * line.
     */
    int offset = 0;

    public Chapter(ColorStyle style, char[] chars, Paint fontPaint) {
        this.style = style;
        this.chars = chars;
        widths = new float[chars.length];
        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        fontPaint.getFontMetrics(fontMetrics);
        // FontMetrics.top is negative above the baseline, so it is negated; both values are
        // floored to whole pixels.
        ascent = (int) Math.floor(-fontMetrics.top);
        descent = (int) Math.floor(fontMetrics.bottom);

        fontPaint.getTextWidths(chars, 0, chars.length, widths);
    }

    private double sumWidths(int count) {
        double sum = 0;
        int end = offset + count;
        for (int i = offset; i < end; ++i) {
            sum += widths[i];
        }
        return sum;
    }

    /**
     * Wraps everything from offset to the end in one TextRun with its width floored; offset is not
     * changed.
     */
    public InlineItem remaining() {
        int count = chars.length - offset;
        double sum = sumWidths(count);
        return new TextRun(style, chars, offset, count, (int) Math.floor(sum), ascent, descent);
    }

    /**
     * Wraps count characters from offset; the caller keeps count within chars.length - offset.
     */
    public InlineItem take(int count) {
        double sum = sumWidths(count);
        return new TextRun(style, chars, offset, count, (int) Math.floor(sum), ascent, descent);
    }

    /**
     * try to fit text into given space (allow partial wrapping).
     *
     * @param space   specified allowed width to fit (resulted text width may not exceed specified space)
     * @param result  fitting result
     */
    public void measure(int space, FitResult result) {
        double sum = 0;
        int end = chars.length;
        for (int i = offset; i < end; ++i) {
            sum += widths[i];
            // Stops at the first character that overflows, and the width excludes that character.
            // For example, with widths 5, 5, 5 and space 12, the sum reaches 15 at index 2, giving
            // count 2, width 10 and wrapped true.
            if (sum > space) {
                result.wrapped = true;
                result.start = offset;
                result.count = i - offset;
                result.width = (int) Math.floor(sum - widths[i]);
                return;
            }
        }
        // The whole remainder fits; count is 0 when offset already equals the length.
        result.wrapped = false;
        result.start = offset;
        result.count = end - offset;
        result.width = (int) Math.floor(sum);
    }
}
