/*
 * The base of the style parsers. parseTextStyle makes the given style the working style. For size
 * and bold, it swaps in a copy from createStyle before writing any value that differs. The result
 * is the input itself if nothing changed, and a new object otherwise.
 */
package com.tordevio.dll.bookreader.wtext;

import org.json.JSONObject;

abstract class TextStyleParser {
    /**
     * When true, writes go straight into the current working style with no new copy.
     */
    boolean copied;
    TextStyle style;

    private TextStyle mutableTextStyle() {
        if (this.copied) {
            return this.style;
        }
        // Subclasses copy from this.style, so the copy keeps every field, including ones this
        // class doesn't know.
        TextStyle textStyle = createStyle();
        this.style = textStyle;
        return textStyle;
    }

    public TextStyle parseTextStyle(StyleContext styleContext, TextStyle textStyle, JSONObject jsonObject) {
        this.style = textStyle;
        Float size = BlockStyle.parseFloat(jsonObject.opt("size"), styleContext);
        // A null size, or one equal to the current size, keeps the style as it is.
        if (!(size == null || this.style.size == size.floatValue())) {
            mutableTextStyle().size = size.floatValue();
        }
        Boolean bold = BlockStyle.parseBoolean(jsonObject.opt("bold"));
        if (!(bold == null || this.style.bold == bold.booleanValue())) {
            mutableTextStyle().bold = bold.booleanValue();
        }
        return this.style;
    }

    abstract TextStyle createStyle();
}
