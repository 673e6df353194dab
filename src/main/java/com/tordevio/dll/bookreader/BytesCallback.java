package com.tordevio.dll.bookreader;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/** Passes the received bytes to BookReader.applyChapterData. */
class BytesCallback extends AjaxCallback {

    final BookReader host;

    BytesCallback(BookReader host) {
        this.host = host;
    }

    @Override
    public void callback(String context, Object result, AjaxStatus xid) {
        handleBytes(context, (byte[]) result, xid);
    }

    public void handleBytes(String context, byte[] buffer, AjaxStatus xid) {
        if (buffer != null) {
            host.applyChapterData(buffer);
        }
    }
}
