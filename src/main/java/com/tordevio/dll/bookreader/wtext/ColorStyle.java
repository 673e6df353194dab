/*
 * A text style that adds a color, black by default, to size and bold. Copying, JSON inflation and
 * value equality all include the color.
 */
package com.tordevio.dll.bookreader.wtext;

import android.graphics.Color;

import org.json.JSONObject;

public class ColorStyle extends TextStyle {
    public int color = Color.BLACK;

    public ColorStyle() {
    }

    public ColorStyle(ColorStyle colorStyle) {
        super(colorStyle);
        this.color = colorStyle.color;
    }

    /**
     * Goes through a fresh builder. If the JSON changes nothing, this same instance comes back.
     * Otherwise a copy with the changes comes back, and this instance is left unchanged.
     */
    public ColorStyle inflate(StyleContext styleContext, JSONObject json) {
        return new ColorStyleBuilder().parseColorStyle(styleContext, this, json);
    }

    public boolean equals(Object obj) {
        return obj == this || (super.equals(obj) && (obj instanceof ColorStyle) && ((ColorStyle) obj).color == this.color);
    }

    public int hashCode() {
        // Mixes the color into the base hash with the same multiplier TextStyle uses for size.
        // Overflow just wraps, which is harmless for a hash.
        return (super.hashCode() * 32713) + this.color;
    }
}
