package com.tordevio.dll.bookreader.wtext;

import java.util.List;

/**
 * Content node in a tree. Each node is either a text section, or an image.
 * It adds one or several items to the list when laid out.
 */
public abstract class ContentNode {
    /**
     * Appends this node's items to itemList in order; width is the full layout width.
     */
    abstract public void layout(ColorStyle current, PaintCache cache, int width, List itemList);
}
