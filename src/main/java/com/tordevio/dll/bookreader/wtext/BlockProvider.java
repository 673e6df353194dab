package com.tordevio.dll.bookreader.wtext;

import com.tordevio.dll.bookreader.wtext.layout.BlockItem;

import java.util.List;

/**
 * Block provider builds a single block, which is placed entirely on a single line
 */
public abstract class BlockProvider extends ContentNode {

    /**
     * create a block which is placed entirely on a single line
     */
    abstract public BlockItem createBlock(PaintCache fontCache, int lineWidth);

    /**
     * build an {@link BlockItem}
     */
    @Override
    public void layout(ColorStyle current, PaintCache cache, int width, List itemList) {
        // Adds exactly one item. The block is sized against the full layout width, not against the
        // space left on the current line.
        itemList.add(createBlock(cache, width));
    }
}
