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
    public void callback(String context, Object result, AjaxStatus xid) {
        handleBytes(context, (byte[]) result, xid);
    }

    public void handleBytes(String context, byte[] buffer, AjaxStatus xid) {
        if (buffer != null) {
            host.applyPubData(buffer);
        }
    }
}
