/*
 * Supplies the ElementList of content to be laid out.
 */
package com.tordevio.dll.bookreader.wtext;

public interface ContentProvider {
    ElementList getContent();
}
