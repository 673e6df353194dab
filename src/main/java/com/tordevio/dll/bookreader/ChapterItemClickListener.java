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
    public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
        host.openChapterAt(arg2);
    }
}
