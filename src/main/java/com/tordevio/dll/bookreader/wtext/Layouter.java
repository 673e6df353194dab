/*
 * Base for nodes that lay themselves out into a page Line.
 */
package com.tordevio.dll.bookreader.wtext;

import com.tordevio.dll.bookreader.wtext.layout.Line;

public abstract class Layouter {
    abstract void layout(PaintCache cache, int width, Line page);
}
