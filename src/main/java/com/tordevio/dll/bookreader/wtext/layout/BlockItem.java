/*
 * A subtype of InlineItem with no members of its own. ImageItem extends it, and ElementGroup
 * builds groups from arrays of it.
 */
package com.tordevio.dll.bookreader.wtext.layout;

public abstract class BlockItem extends InlineItem {
}
