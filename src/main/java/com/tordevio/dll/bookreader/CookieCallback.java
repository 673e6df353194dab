package com.tordevio.dll.bookreader;

import android.util.Log;

import com.tordevio.wkbase.XCookieNotifier;

/**
 * Cookie callback that handles each result on the UI thread and runs
 * the next task on success.
 */
class CookieCallback implements XCookieNotifier {
    final BookReader host;

    final Runnable next;

    CookieCallback(BookReader host, Runnable next) {
        this.host = host;
        this.next = next;
    }

    @Override
    public void onDismiss() {
        // Views may only be touched on the UI thread, so each outcome posts its task there.
        host.activity.runOnUiThread(new HideProgressTask(this));
    }

    @Override
    public void onFailure(String errorMessage) {
        // The message is logged only when system property "z" is set.
        if (errorMessage != null && System.getProperty("z") != null) {
            Log.i("WKAPP", errorMessage);
        }
        host.activity.runOnUiThread(new NetworkErrorToastTask(this));
    }

    @Override
    public void onSuccess() {
        host.activity.runOnUiThread(new HideProgressThenTask(this));
    }
}
