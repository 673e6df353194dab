/*
 * Splits a colon-separated image descriptor into size, path, dimensions and the optional kind,
 * extra and flags fields, all fixed when the object is built.
 */
package com.tordevio.dll.bookreader;

import java.util.regex.Pattern;

/**
 * Parsed form of a colon-separated image wfile:
 * <pre>
 *   fileSize:path:width:height[:kind[:extra[:flags]]]
 * </pre>
 * With fewer than four parts the numeric fields are -1 and the text
 * fields null.
 */
public class ChapterLocator {

    /**
     * Pattern.split drops trailing empty parts, so "1:a:2:3:" yields four parts, not five.
     */
    private static final Pattern COLON = Pattern.compile("[:]");

    public final String raw;

    public final int fileSize;

    public final String path;

    public final int width;

    public final int height;

    public final String kind;

    public final int extra;

    public final int flags;

    public ChapterLocator(String wkUrl) {
        raw = wkUrl;
        String[] parts = COLON.split(wkUrl);
        // Example: "120:img/p1.jpg:640:480" gives fileSize 120, width 640, height 480, kind
        // "data", extra 0 and flags 0.
        if (parts.length >= 4) {
            // A non-numeric size, width, height, extra or flags throws NumberFormatException out
            // of the constructor, and a null wkUrl throws from split.
            fileSize = Integer.parseInt(parts[0]);
            path = parts[1];
            width = Integer.parseInt(parts[2]);
            height = Integer.parseInt(parts[3]);
            kind = parts.length >= 5 ? parts[4] : "data";
            extra = parts.length >= 6 ? Integer.parseInt(parts[5]) : 0;
            flags = parts.length >= 7 ? Integer.parseInt(parts[6]) : 0;
        } else {
            fileSize = -1;
            path = null;
            width = -1;
            height = -1;
            kind = null;
            extra = 0;
            flags = 0;
        }
    }

    public String getRaw() {
        return raw;
    }
}
