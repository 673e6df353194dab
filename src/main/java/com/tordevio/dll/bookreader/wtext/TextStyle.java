/*
 * A base style holding the font size, 16 by default, and a bold flag. It has a copy constructor
 * and value equality over both fields.
 */
package com.tordevio.dll.bookreader.wtext;

public class TextStyle {
    public float size = 16.0f;
    public boolean bold = false;

    public TextStyle() {
    }

    public TextStyle(TextStyle textStyle) {
        this.size = textStyle.size;
        this.bold = textStyle.bold;
    }

    public boolean equals(Object obj) {
        return obj == this || (obj instanceof TextStyle) && ((TextStyle) obj).size == this.size && ((TextStyle) obj).bold == this.bold;
    }

    public int hashCode() {
        // Multiplies size by 32713 in float, adds 1 for bold, then truncates. For example, size 16
        // and bold give 523408 + 1 = 523409.
        float hashCode = (32713.0f * this.size) + ((float) (this.bold ? 1 : 0));
        return (int) hashCode;
    }
}
