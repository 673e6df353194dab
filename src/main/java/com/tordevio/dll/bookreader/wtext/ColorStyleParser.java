/*
 * Extends the text-style pass with a color field. Size and bold are parsed first, then color. A
 * change is written to a copy made through createColorStyle, so the caller's style is replaced,
 * never edited.
 */
package com.tordevio.dll.bookreader.wtext;

import org.json.JSONObject;

abstract class ColorStyleParser extends TextStyleParser {
    private ColorStyle mutableTextStyle() {
        ColorStyle colorStyle;
        // With copied unset, every change makes a new copy of the current working style. Values
        // set earlier carry over through that copy.
        if (this.copied) {
            colorStyle = (ColorStyle) this.style;
        } else {
            colorStyle = createColorStyle();
            this.style = colorStyle;
        }
        return colorStyle;
    }

    public ColorStyle parseColorStyle(StyleContext styleContext, ColorStyle colorStyle, JSONObject json) {
        super.parseTextStyle(styleContext,colorStyle, json);
        Integer color = BlockStyle.parseColor(json.optString("color"));
        // A null color, or one equal to the current color, leaves the working style as is. That
        // style may still be the caller's own instance.
        if (!(color == null || ((ColorStyle) this.style).color == color.intValue())) {
            mutableTextStyle().color = color.intValue();
        }
        return (ColorStyle) this.style;
    }

    @Override
    public TextStyle parseTextStyle(StyleContext styleContext, TextStyle textStyle, JSONObject json) {
        // Sends the generic entry point through color parsing too. The argument must be a
        // ColorStyle, or the cast throws.
        return parseColorStyle(styleContext,(ColorStyle) textStyle, json);
    }

    abstract ColorStyle createColorStyle();
}
