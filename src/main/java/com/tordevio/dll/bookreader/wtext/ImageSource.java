/*
 * Supplies an image's intrinsic size and its bitmap for a view and viewport.
 */
package com.tordevio.dll.bookreader.wtext;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface ImageSource {
    int getWidth();

    int getHeight();

    Bitmap loadBitmap(WTextView owner, Rect viewport);
}
