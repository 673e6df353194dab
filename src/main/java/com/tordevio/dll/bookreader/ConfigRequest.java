/*
 * Handles a byte-array response for the reader's publication data; it differs from the chapter
 * callback only in the reader method it calls.
 */
package com.tordevio.dll.bookreader;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/** Passes the received bytes to BookReader.applyPubData. */
class ConfigRequest extends AjaxCallback {

    final BookReader host;

    ConfigRequest(BookReader host) {
        this.host = host;
    }

    @Override
    public void callback(String url, Object result, AjaxStatus status) {
        handleBytes(url, (byte[]) result, status);
    }

    public void handleBytes(String url, byte[] buffer, AjaxStatus status) {
        // Null results are dropped and the reader is not called.
        if (buffer != null) {
            host.applyPubData(buffer);
        }
    }
}
