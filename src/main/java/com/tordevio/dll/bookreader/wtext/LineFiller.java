/*
 * Breaks one paragraph's items into lines around any floats already placed. layout first flattens
 * the paragraph through Section.layoutItems into Chapter text runs and BlockItems, then fills one
 * line at a time. The available width is recomputed per line from padding and float widths; blocks
 * are taken whole, and text runs are measured so the last one on a line can be split. Each line
 * becomes an ElementGroup on the page, and emitLine charges its height against the floats.
 * itemIndex marks the first item of the current line.
 */
package com.tordevio.dll.bookreader.wtext;

import com.tordevio.dll.bookreader.wtext.layout.BlockItem;
import com.tordevio.dll.bookreader.wtext.layout.ElementGroup;
import com.tordevio.dll.bookreader.wtext.layout.Line;

import java.util.ArrayList;
import java.util.List;

/**
 * breaks the items of a paragraph into lines
 */
class LineFiller {
    final Paragraph paragraph;
    /**
     * Flattened output of Section.layoutItems, holding Chapter and BlockItem objects in reading
     * order.
     */
    List items;
    int itemIndex;
    int itemCount;
    /**
     * Width already used on the line being built.
     */
    int lineWidth;
    /**
     * Width the current line may use, set at the start of each line.
     */
    int available;
    FloatState leftFloats;
    FloatState rightFloats;
    PaintCache paintCache;
    int maxWidth;
    Line page;

    LineFiller(Paragraph paragraph, FloatState leftFloats, FloatState rightFloats, PaintCache paintCache, int width, Line page) {
        this.paragraph = paragraph;
        items = new ArrayList<Object>();
        itemIndex = 0;
        itemCount = 0;
        lineWidth = 0;
        available = 0;
        this.leftFloats = leftFloats;
        this.rightFloats = rightFloats;
        this.paintCache = paintCache;
        maxWidth = width;
        this.page = page;
    }

    /**
     * Emits the items from itemIndex up to, but not including, last; each text run contributes its
     * whole remainder from its offset.
     */
    private void flushItems(int last) {
        ElementGroup group = new ElementGroup();
        for (int i = itemIndex; i < last; ++i) {
            Object item = items.get(i);
            if (item instanceof Chapter) {
                Chapter chunk = (Chapter) item;
                group.addItem(false, chunk.remaining());
            } else if (item instanceof BlockItem) {
                group.addItem(false, (BlockItem) item);
            }
        }
        emitLine(group);
    }

    /**
     * Like flushItems, but also appends the first count characters of the run at last, which must
     * be a Chapter.
     */
    private void flushPartial(int last, int count) {
        ElementGroup group = new ElementGroup();
        for (int i = itemIndex; i < last; ++i) {
            Object item = items.get(i);
            if (item instanceof Chapter) {
                Chapter chunk = (Chapter) item;
                group.addItem(false, chunk.remaining());
            } else if (item instanceof BlockItem) {
                group.addItem(false, (BlockItem) item);
            }
        }
        Chapter chunk = (Chapter) items.get(last);
        group.addItem(false, chunk.take(count));
        emitLine(group);
    }

    private void emitLine(ElementGroup group) {
        // The indent clears both the paragraph padding and any left float, so text starts after
        // the float.
        group.setIndent(paragraph.style.padding.left + leftFloats.width);
        group.setBaselines(false);
        group.align(paragraph.style.align, lineWidth, available);
        page.add(group);

        // if detected float, flush after end of line
        if (leftFloats.floatHeight > 0 || rightFloats.floatHeight > 0) {
            // The line's height is charged against both floats; once neither has height left, the
            // page's floats are flushed.
            int height = group.getHeight();
            leftFloats.consumeFloat(height);
            rightFloats.consumeFloat(height);
            if (leftFloats.floatHeight <= 0 && rightFloats.floatHeight <= 0) {
                page.flushFloats();
            }
        }
    }

    /**
     * Used when floats leave too little room for even the first item of a line. Finishing both
     * floats sets their widths to 0, so the retried line gets the full width.
     */
    private void rollback() {
        // drop the floats and flush the current line
        leftFloats.finish();
        rightFloats.finish();
        page.flushFloats();

        // reset line width
        lineWidth = 0;
    }

    public void layout() {
        Section.layoutItems(paragraph.style, paragraph.items, paintCache, maxWidth, items);

        itemCount = items.size();
        while (itemIndex < itemCount) {
            // Recomputed for every line because rollback, or passing the floats, can drop the
            // float widths to 0.
            available = maxWidth - paragraph.style.padding.left - paragraph.style.padding.right - leftFloats.width - rightFloats.width;

            int i = itemIndex;
            while (i < itemCount) {
                Object item = items.get(i);
                if (item instanceof BlockItem) {
                    BlockItem block = (BlockItem) item;
                    int selfWidth = block.getWidth();
                    lineWidth += selfWidth;
                    if (lineWidth <= available) {
                        ++i;
                    } else {
                        // The overflowing block is first on its line. Without floats it is
                        // accepted anyway so layout always progresses; with floats, the floats are
                        // dropped and the line is retried.
                        if (i == itemIndex) {
                            if (leftFloats.width <= 0 && rightFloats.width <= 0) {
                                // single block which cannot fit even empty line, just accept it
                                ++i;
                            } else {
                                rollback();
                                break;
                            }
                        } else {
                            // The block moves to the next line, so its width is taken back out.
                            lineWidth -= selfWidth;
                        }
                        flushItems(i);
                        lineWidth = 0;
                        itemIndex = i;
                        break; // end of line
                    }
                } else if (item instanceof Chapter) {
                    Chapter chunk = (Chapter) item;
                    // An empty text run closes the current line, emitted with an empty piece, so
                    // an empty string in the body acts as a line break.
                    if (chunk.chars.length <= 0) {
                        flushPartial(i, 0);
                        ++i;
                        lineWidth = 0;
                        itemIndex = i;
                        break;
                    }
                    // test if there's any place in current line left for further text items
                    FitResult result = new FitResult();
                    // Only the space not yet used by earlier items on this line is offered.
                    chunk.measure(available - lineWidth, result);
                    if (result.count <= 0) {
                        if (i == itemIndex) {
                            // When floats are squeezing the line, they are dropped and the line is
                            // retried at full width instead of forcing a character.
                            if (leftFloats.width > 0 || rightFloats.width > 0) {
                                rollback();
                                break;
                            }
                            // an empty line cannot fit a single character, accept the first character
                            lineWidth += chunk.widths[chunk.offset];
                            flushPartial(i, 1);
                            lineWidth = 0; // end of line
                            // Advances past the forced character; itemIndex moves on only once the
                            // run is used up, so the next line resumes inside the same run.
                            chunk.offset += 1;
                            if (chunk.offset >= chunk.chars.length) {
                                itemIndex = i + 1;
                            }
                            break;
                        }
                        // flush current line if any, even if it's empty
                        flushItems(i);
                        lineWidth = 0;
                        itemIndex = i;
                        break; // end of line
                    }
                    if (result.wrapped) {
                        // partial wrapping text
                        lineWidth += result.width;
                        flushPartial(i, result.count);
                        // The rest of the run resumes on the next line from this offset, and
                        // itemIndex stays on it. For example, with offset 0 and 7 characters
                        // fitting, the next line starts at character 7.
                        chunk.offset = result.end();
                        // end of line
                        lineWidth = 0;
                        itemIndex = i;
                        break;
                    }
                    // The whole remainder fits, so filling continues on the same line.
                    lineWidth += result.width;
                    ++i;
                } else {
                    // Item types other than blocks and text runs are skipped.
                    ++i;
                }
            }
            // all items placed, flush the last line
            if (i > itemIndex) {
                // Reached only when the inner loop ran out of items; after every break i equals
                // itemIndex, so the outer loop starts a new line instead.
                flushItems(i);
                return;
            }
        }
    }
}
