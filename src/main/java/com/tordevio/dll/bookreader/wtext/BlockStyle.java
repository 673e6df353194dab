/*
 * Holds paragraph-level style, meaning padding and alignment on top of the inherited color style,
 * together with static parsers that turn loosely typed JSON values into margins, booleans, floats,
 * colors and alignment codes. Each parser handles bad input by returning null, or zero for
 * dimensions, instead of throwing. String inputs lose all ASCII whitespace and the ideographic
 * space U+3000 and are lowercased before matching. parseStyle hands the actual merge of JSON keys
 * to ParagraphStyleParser.
 */
package com.tordevio.dll.bookreader.wtext;

import android.graphics.Color;

import org.json.JSONObject;

public class BlockStyle extends ColorStyle {
    /**
     * Defaults to the shared Margin.EMPTY instance, which is also what parsePadding returns for
     * all-zero input.
     */
    public Margin padding = Margin.EMPTY;

    /**
     * Alignment code as produced by parseAlign: 0 left, 1 center, 2 right; the default is left.
     */
    public byte align = 0;

    /**
     * Root style: only size and color are set here, so padding and align keep their defaults.
     */
    public BlockStyle(float size, int color) {
        this.size = size;
        this.color = color;
    }

    /**
     * Copies the parent's padding reference and alignment, so a child shares the parent's Margin
     * object.
     */
    public BlockStyle(BlockStyle parent) {
        super(parent);
        padding = parent.padding;
        align = parent.align;
    }

    /**
     * Reads four keys formed from the prefix, e.g. prefix "padding_" reads "padding_left",
     * "padding_right", "padding_top" and "padding_bottom"; missing or unparsable values count as 0
     * through parseDimension.
     */
    public static Margin parsePadding(JSONObject src, String prefix, StyleContext context) {
        Margin padding;
        int midLeft = parseDimension(src.opt(prefix + "left"), context);
        int midRight = parseDimension(src.opt(prefix + "right"), context);
        int topGap = parseDimension(src.opt(prefix + "top"), context);
        int bottomGap = parseDimension(src.opt(prefix + "bottom"), context);

        // All four sides zero maps to the shared EMPTY instance rather than a new zero margin.
        if (midLeft == 0 && midRight == 0 &&  topGap == 0 && bottomGap == 0) {
            padding = Margin.EMPTY;
        } else {
            // The Margin constructor takes left, top, right, bottom in that order.
            padding = new Margin(midLeft, topGap, midRight, bottomGap);
        }
        return padding;
    }

    /**
     * Returns null for anything that is neither a Boolean nor a string whose first non-space
     * character is t, y, 1, f, n or 0. For example, " Yes" gives true, "no" gives false and "off"
     * gives null.
     */
    public static Boolean parseBoolean(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else if (obj instanceof String) {
            String str = ((String) obj).replaceAll("[\\s\u3000]", "").toLowerCase();
            if (str.length() == 0) {
                return null;
            }
            // Only the first character decides, so "true", "t", "yes" and "10" all give true.
            switch (Character.toLowerCase(str.charAt(0))) {
                case 't':
                case 'y':
                case '1':
                    return true;
                case 'f':
                case 'n':
                case '0':
                    return false;
            }
        }
        return null;
    }

    /**
     * Numbers are taken as they are. A string ending in dp is scaled through the context, while px
     * and unsuffixed strings are parsed raw. For example, "12 dp" becomes "12dp" and returns
     * context.scale(12), while "12px" returns 12. A malformed number leaves the result null.
     */
    public static Float parseFloat(Object obj, StyleContext context) {
            Float result = null;
            if (obj instanceof Number) {
                result = ((Number) obj).floatValue();
            } else if (obj instanceof String) {
                String str = ((String) obj).replaceAll("[\\s\u3000]", "").toLowerCase();
                if (str.endsWith("dp")) {
                    try {
                        String numstr = str.substring(0, str.length() - 2);
                        result = context.scale(Float.parseFloat(numstr));
                    } catch (Throwable e) {
                        // do nothing
                    }
                } else if (str.endsWith("px")) {
                    try {
                        String numstr = str.substring(0, str.length() - 2);
                        result = Float.parseFloat(numstr);
                    } catch (Throwable e) {
                        // do nothing
                    }
                } else {
                    try {
                        result = Float.parseFloat(str);
                    } catch (Throwable e) {
                        // do nothing
                    }
                }
            }
            return result;
        }

    /**
     * Returns null for null input or for any string Color.parseColor rejects; whitespace is
     * removed first, so "# FF0000" still parses.
     */
    public static Integer parseColor(String str) {
            Integer result = null;
            if (str != null) {
                str = str.replaceAll("[\\s\u3000]", "").toLowerCase();
                try {
                    result = Color.parseColor(str);
                } catch (Throwable e) {
                    // do nothing
                }
            }
            return result;
        }

    /**
     * intValue truncates toward zero, so 2.9 becomes 2 and -1.5 becomes -1; null from parseFloat
     * becomes 0.
     */
    static int parseDimension(Object obj, StyleContext context) {
            Float result = parseFloat(obj, context);
            return result != null ? result.intValue() : 0;
        }

    /**
     * Returns null for anything other than left, center or right, so callers can tell an unset
     * alignment from left.
     */
    public static Byte parseAlign(String align) {
            Byte result = null;
            if (align != null) {
                align = align.replaceAll("[\\s\u3000]", "").toLowerCase();
                if (align.equalsIgnoreCase("left")) {
                    result = 0;
                } else if (align.equalsIgnoreCase("center")) {
                    result = 1;
                } else if (align.equalsIgnoreCase("right")) {
                    result = 2;
                }
            }
            return result;
        }

    /**
     * Delegates to ParagraphStyleParser, passing this style as the base for the keys found in src.
     */
    public BlockStyle parseStyle(StyleContext context, JSONObject src) {
        return new ParagraphStyleParser().parseParagraphStyle(context, this, src);
    }

}
