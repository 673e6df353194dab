package com.tordevio.dll.bookreader;

import android.view.View;

/** The cover's download button: asks the host to download this book. */
class DownloadClickListener implements View.OnClickListener {
    final BookReader host;

    DownloadClickListener(BookReader host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Starting and tracking the download are left to the host.
        host.startDownload();
    }
}
