/*
 * Styled inline container parsed from JSON: body strings become char arrays and objects become
 * nested elements through Paragraph.parseElement, all using a style inflated from the parent.
 * layoutItems is the shared flattening step: it turns each char array into a measured Chapter and
 * lets each ContentNode append its own output, so nested sections flatten into one list of
 * Chapters and BlockItems.
 */
package com.tordevio.dll.bookreader.wtext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A section holds text and nested elements, which share the section's style
 */
public class Section extends ContentNode {
    private List items = new ArrayList();

    ColorStyle style;

    public Section(JSONObject src, StyleContext context, ColorStyle parentStyle) {
        JSONArray body = src.optJSONArray("body");
        // The parent's style is inflated with this object's keys, and nested elements receive the
        // result as their parent style.
        style = parentStyle.inflate(context, src);
        if (body != null) {
            int length = body.length();
            for (int i = 0; i < length; ++i) {
                Object object = body.opt(i);
                if (object instanceof String) {
                    String text = (String) object;
                    items.add(text.toCharArray());
                } else if (object instanceof JSONObject) {
                    JSONObject obj = (JSONObject) object;
                    items.add(Paragraph.parseElement(obj, context, style));
                }
            }
        }
    }

    private static Chapter createChunk(ColorStyle style, PaintCache cache, char[] text) {
        // Text is measured with the uncolored font paint for its style.
        return new Chapter(style, text, cache.getFontPaint(style));
    }

    /**
     * Lay out the items: characters are translated into text chunks,
     * content nodes lay themselves out into the same list
     */
    public static void layoutItems(ColorStyle style, List items, PaintCache cache, int width, List outList) {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Object child = iterator.next();
            // Items that are neither char[] nor ContentNode are ignored.
            if (child instanceof char[]) {
                outList.add(createChunk(style, cache, (char[]) child));
            } else if (child instanceof ContentNode) {
                ContentNode node = (ContentNode) child;
                node.layout(style, cache, width, outList);
            }
        }
    }

    @Override
    public void layout(ColorStyle parentStyle, PaintCache cache, int width, List itemList) {
        // Uses the style inflated at construction rather than the parent style passed in.
        layoutItems(style, items, cache, width, itemList);
    }
}
