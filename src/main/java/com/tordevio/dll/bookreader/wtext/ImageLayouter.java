/*
 * Places an image as a line of its own, centred in the width left after padding.
 */
package com.tordevio.dll.bookreader.wtext;

import com.tordevio.dll.bookreader.wtext.layout.CachedImageItem;
import com.tordevio.dll.bookreader.wtext.layout.Line;

public class ImageLayouter extends Layouter {

    ImageSource image;
    Margin padding;

    public ImageLayouter(ImageSource image, Margin padding) {
        super();
        this.image = image;
        this.padding = padding;
    }

    @Override
    public void layout(PaintCache cache, int width, Line page) {
        int availableWidth = width - padding.left - padding.right;
        int imageWidth = image.getWidth();
        int scaledWidth;
        int scaledHeight;
        // Images at least half the available width are scaled to fill it, keeping their aspect
        // ratio; smaller ones are drawn at double size. For example, with 300 available, a 100x50
        // image doubles to 200x100 and is offset by 50, while a 200x100 image becomes 300x150 at
        // offset 0.
        if (imageWidth * 2 >= availableWidth) {
            scaledWidth = availableWidth;
            scaledHeight = image.getHeight() * scaledWidth / image.getWidth();
        } else {
            scaledWidth = imageWidth * 2;
            scaledHeight = image.getHeight() * 2;
        }
        page.add(new CachedImageItem(image, padding, scaledWidth, scaledHeight, (availableWidth - scaledWidth) / 2));
    }
}
