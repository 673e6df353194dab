/*
 * Wraps an image source and its padding as a block that becomes an ImageItem sized to the line
 * width.
 */
package com.tordevio.dll.bookreader.wtext;

import com.tordevio.dll.bookreader.wtext.layout.BlockItem;
import com.tordevio.dll.bookreader.wtext.layout.ImageItem;

public class ImageBlockProvider extends BlockProvider {
    ImageSource image;
    Margin padding;

    public ImageBlockProvider(ImageSource image, Margin padding) {
        super();
        this.image = image;
        this.padding = padding;
    }

    @Override
    public BlockItem createBlock(PaintCache cache, int lineWidth) {
        // Builds a new ImageItem on every call.
        return new ImageItem(image, lineWidth, padding);
    }
}
