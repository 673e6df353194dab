/*
 * Turns a tap on a chapter list row into a chapter open, and passes the row's adapter position
 * straight through as the chapter index.
 */
package com.tordevio.dll.bookreader;

import android.view.View;
import android.widget.AdapterView;

// Listener attached to the chapter list items.
class ChapterItemClickListener implements AdapterView.OnItemClickListener {
    final BookReader host;

    ChapterItemClickListener(BookReader host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        host.openChapterAt(position);
    }
}
