package com.tordevio.dll.bookreader;

import java.util.regex.Pattern;

/**
 * Parsed form of a colon-separated locator string:
 * <pre>
 *   pageNo:chapterFile:start:end[:kind[:extra[:flags]]]
 * </pre>
 * With fewer than four parts the numeric fields are -1 and the text
 * fields null.
 */
public class ChapterLocator {

    private static final Pattern COLON = Pattern.compile("[:]");

    public final String raw;

    public final int pageNo;

    public final String path;

    public final int startPos;

    public final int endPos;

    public final String kind;

    public final int extra;

    public final int flags;

    public ChapterLocator(String wkUrl) {
        raw = wkUrl;
        String[] parts = COLON.split(wkUrl);
        if (parts.length >= 4) {
            pageNo = Integer.parseInt(parts[0]);
            path = parts[1];
            startPos = Integer.parseInt(parts[2]);
            endPos = Integer.parseInt(parts[3]);
            kind = parts.length >= 5 ? parts[4] : "data";
            extra = parts.length >= 6 ? Integer.parseInt(parts[5]) : 0;
            flags = parts.length >= 7 ? Integer.parseInt(parts[6]) : 0;
        } else {
            pageNo = -1;
            path = null;
            startPos = -1;
            endPos = -1;
            kind = null;
            extra = 0;
            flags = 0;
        }
    }

    public String getRaw() {
        return raw;
    }
}
