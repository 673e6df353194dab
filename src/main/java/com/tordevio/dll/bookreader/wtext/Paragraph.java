/*
 * Parses a paragraph from a plain string or a JSON object and lays it out onto a page Line. The
 * JSON body holds strings, which become char arrays, and objects, which become inline Section or
 * image nodes, or floated images when "float" is left or right. layout advances by the top
 * padding, places left floats, then right floats beside them, lets LineFiller wrap the inline
 * items around the float space left, flushes the floats and advances by the bottom padding. The
 * left FloatState is shared by the right-float pass and LineFiller.
 */
package com.tordevio.dll.bookreader.wtext;

import com.tordevio.dll.bookreader.wtext.layout.BlockItem;
import com.tordevio.dll.bookreader.wtext.layout.ElementGroup;
import com.tordevio.dll.bookreader.wtext.layout.Line;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A paragraph is basically a box, but can hold text and inline items instead of block nodes
 */
public class Paragraph extends Layouter {

    public final BlockStyle style;
    /**
     * Mix of char[] text and ContentNode items, created on first add; null means there is no
     * inline content.
     */
    public List items = null;
    /**
     * BlockProvider floats for each side, also created on first add.
     */
    public List leftFloats = null;
    public List rightFloats = null;

    /**
     * The whole string becomes one text item in the context's paragraph style.
     */
    public Paragraph(String text, StyleContext context) {
        style = context.getParagraphStyle();
        addText(text.toCharArray());
    }

    public Paragraph(JSONObject src, StyleContext context) {
        JSONArray body = src.optJSONArray("body");
        // The style is parsed from src, with the context's paragraph style as the base.
        style = context.getParagraphStyle().parseStyle(context, src);
        if (body != null) {
            int length = body.length();
            for (int i = 0; i < length; ++i) {
                Object object = body.opt(i);
                if (object instanceof String) {
                    String text = (String) object;
                    addText(text.toCharArray());
                } else if (object instanceof JSONObject) {
                    JSONObject obj = (JSONObject) object;
                    String floatPos = obj.optString("float");
                    // Objects without a float value of left or right become inline elements.
                    if ("left".equalsIgnoreCase(floatPos)) {
                        addFloat(parseImage(obj, context), true);
                    } else if ("right".equalsIgnoreCase(floatPos)) {
                        addFloat(parseImage(obj, context), false);
                    } else {
                        addItem(parseElement(obj, context, style));
                    }
                }
            }
        }
    }

    /**
     * Only img objects produce a float block; any other type yields null.
     */
    private BlockProvider parseImage(JSONObject obj, StyleContext context) {
        BlockProvider result = null;
        String type = obj.optString("type");
        if ("img".equalsIgnoreCase(type)) {
            Margin padding = BlockStyle.parsePadding(obj, "padding_", context);
            result = new ImageBlockProvider(context.loadImage(obj), padding);
        }
        return result;
    }

    /**
     * img objects become image blocks with padding from their padding_ keys; every other object
     * becomes a nested Section styled from main.
     */
    public static ContentNode parseElement(JSONObject json, StyleContext context, ColorStyle main) {
        String type = json.optString("type");
        ContentNode childNode;
        if ("img".equalsIgnoreCase(type)) {
            Margin padding = BlockStyle.parsePadding(json, "padding_", context);
            childNode = new ImageBlockProvider(context.loadImage(json), padding);
        } else {
            childNode = new Section(json, context, main);
        }
        return childNode;
    }

    /**
     * Returns the list for the requested side, creating it on first use.
     */
    private List floatList(boolean left) {
        List list;
        if (left) {
            if (leftFloats == null) {
                leftFloats = new ArrayList();
            }
            list = leftFloats;
        } else {
            if (rightFloats == null) {
                rightFloats = new ArrayList();
            }
            list = rightFloats;
        }
        return list;
    }

    List getItems() {
        if (items == null) {
            items = new ArrayList();
        }
        return items;
    }

    public void addFloat(BlockProvider nodeProvider, boolean toLeft) {
        floatList(toLeft).add(nodeProvider);
    }

    public void addItem(ContentNode node) {
        getItems().add(node);
    }

    public void addText(char[] chunk) {
        getItems().add(chunk);
    }

    /**
     * Places left floats in rows across the padded width. Each full row is added as its own group,
     * and the last row is added through addGroup with its height recorded so text can flow beside
     * it. For example, with space 300 and floats 200 and 150 wide, the sum 350 overflows, so the
     * 200 block forms a row and the 150 block is the last row.
     */
    private void layoutLeftFloats(FloatState state, int width, Line page) {
        int space = width - style.padding.left - style.padding.right;
        while (state.start < state.end) {
            int i = state.start;
            while (i < state.end) {
                BlockItem block = state.blocks[i];
                int selfWidth = block.getWidth();
                state.width += selfWidth;
                if (state.width <= space) {
                    i += 1;
                } else {
                    // A first block wider than the space still takes a row by itself, so the loop
                    // always advances.
                    if (i == state.start) {
                        // fit place for at least one block
                        ++i;
                    } else {
                        state.width -= selfWidth;
                    }
                    ElementGroup group = new ElementGroup(true, false, state.blocks, state.start, i);
                    group.setIndent(style.padding.left);
                    page.add(group);
                    state.start = i;
                    state.width = 0;
                    break;
                }
            }
            if (i > state.start) {
                // left over float items
                ElementGroup group = new ElementGroup(true, false, state.blocks, state.start, state.end);
                group.setIndent(style.padding.left);
                page.addGroup(group, true);
                // state.width keeps the last row's width, which LineFiller subtracts from each
                // line until floatHeight is used up.
                state.floatHeight = group.getHeight();
                return;
            }
        }
    }

    /**
     * Works like the left pass, but in the space left beside the left floats, which is recomputed
     * on each row because the left floats may be finished along the way.
     */
    private void layoutRightFloats(FloatState state, int width, Line page, FloatState leftFloats) {
        while (state.start < state.end) {
            int space = width - style.padding.left - style.padding.right - leftFloats.width;
            int i = state.start;
            while (i < state.end) {
                BlockItem block = state.blocks[i];
                int selfWidth = block.getWidth();
                state.width += selfWidth;
                if (state.width <= space) {
                    i += 1;
                } else {
                    if (i == state.start) {
                        // If even one right float doesn't fit beside the left floats, the left
                        // floats are flushed and finished, and the outer loop retries with the
                        // full width.
                        if (leftFloats.width > 0) {
                            // current line cannot fit place for even a single block, flush current line.
                            page.flushFloats();
                            leftFloats.finish();
                            state.width = 0;
                            break;
                        }
                        ++i;
                    } else {
                        state.width -= selfWidth;
                    }
                    ElementGroup group = new ElementGroup(true, true, state.blocks, state.start, i);
                    group.setIndent(style.padding.left + leftFloats.width);
                    group.widen(state.width, space);
                    page.addGroup(group, false);
                    // Each full row of right floats moves content down, so its height is charged
                    // against the left floats' remaining height.
                    if (leftFloats.floatHeight > 0) {
                        leftFloats.floatHeight -= group.getHeight();
                        if (leftFloats.floatHeight <= 0) {
                            leftFloats.finish();
                        }
                    }
                    state.start = i;
                    state.width = 0;
                    break;
                }
            }
            if (i > state.start) {
                // left over float items
                ElementGroup group = new ElementGroup(true, true, state.blocks, state.start, state.end);
                group.setIndent(style.padding.left + leftFloats.width);
                group.widen(state.width, space);
                page.addGroup(group, false);
                state.floatHeight = group.getHeight();
                return;
            }
        }
    }

    @Override
    public void layout(PaintCache cache, int width, Line page) {
        page.advance(style.padding.top);

        // FloatState builds the float blocks at full width; with no floats it is done at once and
        // adds zero width.
        FloatState leftFloats = new FloatState(this.leftFloats, cache, width);
        if (!leftFloats.isDone()) {
            layoutLeftFloats(leftFloats, width, page);
        }

        FloatState rightFloats = new FloatState(this.rightFloats, cache, width);
        if (!rightFloats.isDone()) {
            layoutRightFloats(rightFloats, width, page, leftFloats);
        }

        if (items != null && !items.isEmpty()) {
            LineFiller lineFiller = new LineFiller(this, leftFloats, rightFloats, cache, width, page);
            lineFiller.layout();
        }

        // flush remaining floats
        page.flushFloats();

        page.advance(style.padding.bottom);
    }
}
