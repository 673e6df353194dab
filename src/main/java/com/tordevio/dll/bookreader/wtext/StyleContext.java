/*
 * Host services used while parsing: loading an image from JSON, scaling sizes, and giving the base
 * paragraph style.
 */
package com.tordevio.dll.bookreader.wtext;

import org.json.JSONObject;

public interface StyleContext {
    ImageSource loadImage(JSONObject data);

    float scale(float size);

    BlockStyle getParagraphStyle();
}
