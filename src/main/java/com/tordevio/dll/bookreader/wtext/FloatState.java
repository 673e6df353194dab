/*
 * Tracks the floated blocks on one side of a paragraph while text flows beside them. The
 * constructor builds every block up front at full width. start..end is the range not yet placed,
 * width is the room placed floats take on a line, and floatHeight is the height still to pass.
 * consumeFloat charges line heights against floatHeight, and finish clears all state.
 */
package com.tordevio.dll.bookreader.wtext;

import com.tordevio.dll.bookreader.wtext.layout.BlockItem;

import java.util.List;

class FloatState {
    int start = 0;
    int end = 0;
    int width = 0;
    int floatHeight = 0;
    BlockItem[] blocks;

    FloatState(List floats, PaintCache cache, int width) {
        if (floats == null || floats.isEmpty()) {
            blocks = null;
        } else {
            end = floats.size();
            blocks = new BlockItem[end];
            for (int i = 0; i < end; ++i) {
                BlockProvider provider = (BlockProvider) floats.get(i);
                blocks[i] = provider.createBlock(cache, width);
            }
        }
    }

    public boolean isDone() {
        // Also true when there were no floats at all.
        return blocks == null || start >= end;
    }

    void consumeFloat(int offset) {
        if (floatHeight > 0) {
            floatHeight -= offset;
            if (floatHeight <= 0) {
                finish();
            }
        }
    }

    public void finish() {
        start = end;
        floatHeight = 0;
        width = 0;
        blocks = null;
    }
}
