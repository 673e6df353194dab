/*
 * Builds layout elements from a JSON array and lays all of them into one Line. Objects whose type
 * is "img" become ImageLayouter entries. Other objects and plain strings become Paragraphs. Layout
 * runs each element in order against the shared Line, then sorts the Line's elements by top for
 * drawing.
 */
package com.tordevio.dll.bookreader.wtext;

import com.tordevio.dll.bookreader.wtext.layout.Line;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElementList {
    public List elements = new ArrayList();

    public ElementList(JSONArray array, StyleContext styleContext) {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            // Items that are neither JSON objects nor strings, such as numbers or nested arrays,
            // are skipped.
            Object item = array.opt(i);
            if (item instanceof JSONObject) {
                JSONObject json = (JSONObject) item;
                // The type check ignores case, so "IMG" also counts as an image.
                if ("img".equalsIgnoreCase(json.optString("type"))) {
                    Margin padding = BlockStyle.parsePadding(json, "padding_", styleContext);
                    this.elements.add(new ImageLayouter(styleContext.loadImage(json), padding));
                } else {
                    this.elements.add(new Paragraph(json, styleContext));
                }
            } else if (item instanceof String) {
                this.elements.add(new Paragraph((String) item, styleContext));
            }
        }
    }

    public Line layout(Line line, PaintCache paintCache, int maxWidth) {
        // A Line is reused only if it was made for this exact width. Otherwise a new empty Line of
        // maxWidth is started; for example, a Line of width 480 is replaced when maxWidth is 720.
        if (line == null || line.width != maxWidth) {
            line = new Line(maxWidth);
        }
        for (Layouter layouter :(List<Layouter>) elements) {
            layouter.layout(paintCache, maxWidth, line);
        }
        // Floated groups can get tops above elements added after them. Line.draw binary-searches
        // on top order, so it needs this sort.
        line.sort();
        return line;
    }
}
