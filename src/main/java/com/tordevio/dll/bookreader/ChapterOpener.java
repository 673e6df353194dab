/*
 * Runnable that opens one chapter of the current book. A chapter the reader reports as having a
 * URL is opened directly; otherwise the chapter page starts with the book JSON, index, ids,
 * revision and, for downloaded books, the offline directory.
 */
package com.tordevio.dll.bookreader;

import android.content.Intent;

/**
 * Opens the chapter at the given index, falling back to the ChapterPage
 * when it cannot be opened directly.
 */
class ChapterOpener implements Runnable {
    final BookReader host;

    final int chapterIndex;

    ChapterOpener(BookReader host, int chapterIndex) {
        this.host = host;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void run() {
        // Nothing can be opened until the book info has loaded.
        if (host.bookInfo == null) {
            return;
        }

        // Any exception on the direct path is swallowed, and control falls through to the chapter
        // page instead of aborting.
        try {
            if (host.hasChapterUrl(chapterIndex)) {
                host.openChapterOrFlash(chapterIndex);
                return;
            }
        } catch (Exception ignore) {
        }

        // Otherwise open the dedicated chapter page.
        Intent intent = new Intent();
        intent.putExtra("book_root", host.bookInfo.toString());
        intent.putExtra("ch_index", chapterIndex);
        intent.putExtra("au_id", host.authorId);
        intent.putExtra("o_id", host.objectId);
        intent.putExtra("o_rev", host.objectRev);
        // The offline extras are added only when the book is marked downloaded.
        if (host.downloaded) {
            intent.putExtra("offline_read", true);
            intent.putExtra("offline_dir", host.getDataDir());
        }
        host.framework.startWkPage(host.activity, "bookreader",
                "ChapterPage", 0, intent);
    }
}
