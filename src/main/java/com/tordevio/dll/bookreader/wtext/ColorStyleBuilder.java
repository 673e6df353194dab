/*
 * The concrete color-style parser. Each copy hook returns a new ColorStyle copied from the style
 * currently being parsed.
 */
package com.tordevio.dll.bookreader.wtext;

class ColorStyleBuilder extends ColorStyleParser {
    ColorStyle mutableTextStyle() {
        return new ColorStyle((ColorStyle) this.style);
    }

    @Override
    ColorStyle createColorStyle() {
        return new ColorStyle((ColorStyle)this.style);
    }

    @Override
    TextStyle createStyle() {
        return mutableTextStyle();
    }
}
