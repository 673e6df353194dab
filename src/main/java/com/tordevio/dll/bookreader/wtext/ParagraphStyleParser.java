/*
 * Parses paragraph styles as BlockStyle. It runs the text and color passes, then padding and
 * alignment. Whenever a value differs, the working style is replaced by a new BlockStyle copy. All
 * three parse entry points lead to parseParagraphStyle, so every style passed in must be a
 * BlockStyle.
 */
package com.tordevio.dll.bookreader.wtext;

import org.json.JSONObject;

class ParagraphStyleParser extends ColorStyleParser {
    private BlockStyle mutableParagraphStyle() {
        BlockStyle blockStyle;
        if (this.copied) {
            blockStyle = (BlockStyle) this.style;
        } else {
            // Copy-on-write keeps the caller's style untouched. Each change copies the current
            // working style.
            blockStyle = new BlockStyle((BlockStyle) this.style);
            this.style = blockStyle;
        }
        return blockStyle;
    }

    BlockStyle mutableTextStyle() {
        return new BlockStyle((BlockStyle) this.style);
    }

    public BlockStyle parseParagraphStyle(StyleContext styleContext, BlockStyle blockStyle, JSONObject json) {
        // Calling super runs ColorStyleParser's version, which calls TextStyleParser directly. The
        // override below is therefore not re-entered, and there is no recursion.
        super.parseColorStyle(styleContext, blockStyle,json);
        Margin padding = BlockStyle.parsePadding(json, "padding_", styleContext);
        // Padding is compared with equals rather than checked for null. An equal Margin keeps the
        // current instance, and only a different one forces a copy.
        if (!padding.equals(((BlockStyle) this.style).padding)) {
            mutableParagraphStyle().padding = padding;
        }
        Byte align = BlockStyle.parseAlign(json.optString("align"));
        // A null align, or one equal to the current value, changes nothing.
        if (!(align == null || ((BlockStyle) this.style).align == align.byteValue())) {
            mutableParagraphStyle().align = align;
        }
        return (BlockStyle) this.style;
    }

    @Override
    public ColorStyle parseColorStyle(StyleContext styleContext, ColorStyle colorStyle,JSONObject json) {
        // Routes the color entry point here as well. That way, inflating through either parent
        // entry still parses padding and align.
        return  parseParagraphStyle(styleContext, (BlockStyle) colorStyle, json);
    }

    @Override
    public TextStyle parseTextStyle(StyleContext styleContext, TextStyle textStyle,JSONObject json) {
        return parseParagraphStyle(styleContext, (BlockStyle) textStyle, json);
    }
     /**
      * This and the copy hooks below each yield a new BlockStyle built from the current working
      * style.
      */
     BlockStyle copyStyle() {
        return new BlockStyle((BlockStyle) this.style);
    }


    @Override
    ColorStyle createColorStyle() {
        return mutableTextStyle();
    }

    @Override
    TextStyle createStyle() {
        return copyStyle();
    }

}
